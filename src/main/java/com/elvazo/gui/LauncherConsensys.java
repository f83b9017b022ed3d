package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.TeeOutputStream;
import com.elvazo.errorreport.ErrorReportLauncher;
import com.elvazo.managers.dataImportManager.ImportManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

/**
 * The program's start: reads the platform and the licence file into AppConfig, sets the edition
 * the licence allows (the basic edition when there is no licence file), offers the error report and
 * starts this run's log, shows the splash, then the main window.
 */
public class LauncherConsensys {
	public static ConsensysFrame launcherFrame;
	public static SplashWindow splashScreen;

	public static void main(String[] args) throws Exception {
		new AppConfig();
		AppConfig.setEdition(AppConfig.detectEdition());
		AppConfig.updateConfigFileName();
		startLog();
		SwingUtilities.invokeAndWait(LauncherConsensys::openWindows);
	}

	/**
	 * Offers the error report on the previous run's log, then sends standard output and error to the
	 * console and to this run's log in AppConfig.appLogsDir, named by its start time.
	 */
	public static void startLog() throws IOException {
		new ErrorReportLauncher();
		ButtonMouseListeners.createDirectory(AppConfig.appLogsDir);
		OutputStream log = new FileOutputStream(new File(AppConfig.appLogsDir, ImportManager.createTimestamp() + ".log"), true);
		System.setOut(new PrintStream(new TeeOutputStream(System.out, log), true));
		System.setErr(new PrintStream(new TeeOutputStream(System.err, log), true));
	}

	static void openWindows() {
		splashScreen = new SplashWindow();
		splashScreen.setVisible(true);
		splashScreen.setStatusText("Loading GUI elements...");
		launcherFrame = new ConsensysFrame();
		ConsensysMainPanel mainPanel = new ConsensysMainPanel(launcherFrame);
		launcherFrame.getContentPane().add(mainPanel.getCardPanel());
		launcherFrame.setVisible(true);
		if (splashScreen.isVisible()) {
			splashScreen.close();
		}
	}
}
