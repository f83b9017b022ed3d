package com.elvazo.managers.dataImportManager;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driverUtilities.LogRecord;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.progress.TransferProgress;
import com.elvazo.progress.TransferState;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The work of one import (ImportManager.startImport): for each trial and session of trialDetails
 * (trial -> import session id -> folder id -> configuration time -> LogRecord) it copies the log
 * files (from where the dock copied them, localPath, else originalPath) below
 * ButtonMouseListeners.baseDir / dbSessionPath, then imports each folder's files with a
 * LogFileImporter into the trial's database (named after the trial's last '_' part). The
 * importers' messages reach the manager as 130-133 and 137-139, with the fields it reads: path,
 * sessionNumber (the import session id), value and databasePath. When an importer fails the
 * whole import is rolled back (ImportManager.onImportFailed).
 */
final class ImportTask extends DataImportListener implements Runnable {
	private final ImportManager manager;
	private final TreeMap trialDetails;
	private String currentTrial;
	private int currentSession;
	private String currentDatabase;
	private boolean failed;

	ImportTask(ImportManager manager, TreeMap trialDetails) {
		this.manager = manager;
		this.trialDetails = trialDetails;
		manager.setWaitForData(this);
	}

	@Override
	public void run() {
		ImportManager.parseInProgress = true;
		manager.dbSessionPath = "Import" + AppConfig.fileSeparator + ImportManager.createTimestamp();
		String root = ButtonMouseListeners.baseDir + AppConfig.fileSeparator + manager.dbSessionPath;
		try {
			TreeMap progressRecords = copyFiles(root);
			if (manager.sessionManager == null) {
				manager.setSessionManager(new TransferProgress(TransferState.PARSING));
			}
			manager.sessionManager.startParsing(progressRecords);
			for (Object trial : trialDetails.keySet()) {
				currentTrial = (String) trial;
				String[] split = currentTrial.split("_");
				currentDatabase = split[split.length - 1];
				TreeMap sessions = (TreeMap) trialDetails.get(trial);
				for (Object session : sessions.keySet()) {
					currentSession = (Integer) session;
					TreeMap folders = (TreeMap) sessions.get(session);
					for (Object folder : folders.keySet()) {
						if (!importFolder((TreeMap) folders.get(folder)) || failed) {
							throw new IllegalStateException("Import of " + currentTrial + "." + currentSession + " failed");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			manager.errorCount++;
			failed = true;
		}
		waitForMessages();
		if (failed) {
			manager.onImportFailed();
		}
		ImportManager.parseInProgress = false;
		manager.removeSetWaitForData(this);
		stopConsumerThread();
	}

	/**
	 * Copies every record's file to root/device/session/trial/folder/name, the layout the manager
	 * reads trial, folder and device back from, and reports each session's copies (138). Returns
	 * the records for the parse progress: trial -> session -> copied path -> 0 -> record.
	 */
	private TreeMap copyFiles(String root) throws IOException {
		String sep = AppConfig.fileSeparator;
		TreeMap progressRecords = new TreeMap();
		for (Object trial : trialDetails.keySet()) {
			TreeMap sessions = (TreeMap) trialDetails.get(trial);
			TreeMap progressSessions = new TreeMap();
			for (Object session : sessions.keySet()) {
				TreeMap folders = (TreeMap) sessions.get(session);
				TreeMap progressFiles = new TreeMap();
				List copied = new ArrayList();
				String lastPath = null;
				for (Object folder : folders.keySet()) {
					for (Object value : ((TreeMap) folders.get(folder)).values()) {
						LogRecord record = (LogRecord) value;
						File source = new File(record.localPath != null ? record.localPath : record.originalPath);
						File target = new File(root + sep + record.deviceId + sep + session + sep + trial + sep + folder + sep + source.getName());
						target.getParentFile().mkdirs();
						// the folder's continuation files (000, 001, ...) share the record's config time
						for (File file : source.getParentFile().listFiles(File::isFile)) {
							Files.copy(file.toPath(), new File(target.getParentFile(), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
						record.copiedPath = target.getPath();
						record.alias = record.copiedPath;
						record.size = target.length();
						copied.add(record);
						lastPath = record.copiedPath;
						TreeMap one = new TreeMap();
						one.put(0, record);
						progressFiles.put(record.copiedPath, one);
						writeLog(manager.importLogPath, "Copied " + record.originalPath + " to " + record.copiedPath);
					}
				}
				progressSessions.put(session, progressFiles);
				if (lastPath != null) {
					CallbackMessage message = new CallbackMessage(138);
					message.path = lastPath;
					message.sessionNumber = (Integer) session;
					message.value = (Integer) session;
					message.data = copied;
					sendCallBackMsg(138, message);
				}
			}
			progressRecords.put(trial, progressSessions);
		}
		return progressRecords;
	}

	/**
	 * Imports the copied files of one folder (one device's logging session, 000, 001, ...) into the
	 * trial database; false when the importer reports a failure.
	 */
	private boolean importFolder(TreeMap records) {
		List files = new ArrayList();
		List trialIds = new ArrayList();
		if (records.isEmpty()) {
			return true;
		}
		LogRecord first = (LogRecord) records.firstEntry().getValue();
		File[] copied = new File(first.copiedPath).getParentFile().listFiles(File::isFile);
		java.util.Arrays.sort(copied);
		for (File file : copied) {
			files.add(file);
			trialIds.add(first.folderId);
		}
		DatabaseHandler handler = manager.openHandler(currentDatabase);
		String experimentName = first.macId.replace(":", "");
		LogFileImporter importer = new LogFileImporter(handler, files, first.deviceName, experimentName, first.sessionName,
				trialIds, currentSession, first.lowerBound, first.upperBound, manager.dbSessionPath, this);
		int result = importer.importLogFiles();
		writeLog(manager.parseLogPath, "Imported " + files.size() + " file(s) of " + first.deviceName + " into " + currentDatabase + ": " + result);
		if (result == 1) {
			manager.progressCount++;
		}
		return result == 1;
	}

	/**
	 * Gives the importer's messages the fields the manager reads and passes them on.
	 */
	@Override
	protected void processMsgFromCallback(CallbackMessage2 callbackMessage) {
		if (!(callbackMessage.payload instanceof CallbackMessage)) {
			return;
		}
		CallbackMessage message = (CallbackMessage) callbackMessage.payload;
		message.databasePath = currentDatabase;
		switch (callbackMessage.msgId) {
		case 130:
			message.path = message.name;
			message.value = (int) ((Number) message.value).longValue();
			break;
		case 131:
			message.path = message.name;
			message.value = message.sessionNumber;
			break;
		case 132:
			message.path = currentTrial + "." + currentSession;
			message.value = currentSession;
			failed = true;
			break;
		case 133:
			message.path = message.name;
			message.value = currentSession;
			failed = true;
			break;
		default:
			break;
		}
		if (callbackMessage.msgId == 132 || callbackMessage.msgId == 133) {
			manager.errorCount++;
		}
		sendCallBackMsg(callbackMessage.msgId, message);
	}

	/**
	 * Waits until the importers' messages have been handed on and the manager has handled them
	 * (its own rollback of a failed session among them), so the whole rollback follows it.
	 */
	private void waitForMessages() {
		try {
			awaitQueue(5000);
			manager.awaitQueue(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void writeLog(String path, String line) {
		if (path == null) {
			return;
		}
		try (PrintWriter writer = new PrintWriter(new FileWriter(path, true))) {
			writer.println(line);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
