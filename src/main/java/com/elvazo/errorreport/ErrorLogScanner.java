package com.elvazo.errorreport;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public final class ErrorLogScanner {
	private String[] errorLogPath;
	private boolean errorFound;
	/**
	 * Static lists; each scan starts the name list afresh.
	 */
	private static ArrayList fileList = new ArrayList();
	private static String[] logFile = new String[1];

	/**
	 * Contructor, retrieves all logs from log directory and checks the last
	 * one for errors
	 * 
	 * @param host 
	 * 			is mail server
	 * @param port
	 * 			is mail port number
	 * @param mailFrom
	 * 			is mail adress to send the error log from
	 * @param password 
	 * 			is password of mailFrom adress
	 * @param mailTo 
	 * 			is mail adress to send error logs to
	 * @param subject 
	 * 			is subject of mail
	 * @param message
	 * 			is message of mail
	 */
	public ErrorLogScanner(String host, String port, String mailFrom, String password, String mailTo, String subject, String message) {
		errorLogPath = new String[1];
		errorFound = false;
		File appLogDir = new File(AppConfig.appLogsDir);
		// Collects files from subdirectories too; they are sorted by bare name and opened by their own path.
		fileList.clear();
		collectFiles(appLogDir);
		Collections.sort(fileList, new Comparator() {
			public int compare(Object a, Object b) {
				return ((File) a).getName().compareTo(((File) b).getName());
			}
		});
		FileReader fr = null;
		BufferedReader br = null;
		try {
			if (fileList == null || fileList.size() <= 0)
				return;
			// The log scanned is the last name in name order: the run logs are named by their start time.
			File lastLog = (File) fileList.get(fileList.size() - 1);
			logFile[0] = lastLog.getName();
			String logPath = lastLog.getPath();

			fr = new FileReader(logPath);
			br = new BufferedReader(fr);
			String line = br.readLine();
			String errorToken = "java.lang.Error";
			// The whole file is read even after a match. Any line containing the token marks it.
			while (line != null) {
				if (line.contains(errorToken)) {
					errorLogPath[0] = logPath;
					errorFound = true;
				}
				line = br.readLine();
			}

			if (errorFound) {
				JLabel message2 = new JLabel(
						"Errors occured from the previous application run. \nWould you like to send an email to Lumina to notify them of the issue?",
						JLabel.CENTER);
				// Waits on a modal dialog, and mail is sent only on Yes.
				int selectedOption = JOptionPane.showConfirmDialog(null,
						message2, null, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
				if (selectedOption == JOptionPane.YES_OPTION) {
					MailSender.send(host, port, mailFrom, password, mailTo,
							subject, message, errorLogPath);
				}
			}
			br.close();

		} catch (Exception e) {
			// Any exception, including MessagingException from sending, is printed and ends the
			// constructor.
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				} else if (fr != null) {
					fr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Retrieves log files in supplied directory.
	 * 
	 * @param folder
	 * 			is directory to search for log files in
	 */
	private static void collectFiles(File folder) {
		// listFiles returns null for a non-directory, which is treated as no files.
		File[] filelist = folder.listFiles();
		try {
			if (filelist != null && filelist.length != 0) {
				for (int i = 0, d = filelist.length; i < d; i++) {
					File file = filelist[i];
					if (file.isDirectory()) {
						collectFiles(file);
					}
					if (file.isFile()) {
						fileList.add(file);
					}
				}
			}
		} catch (NullPointerException e) {
			return;
		}
	}
}
