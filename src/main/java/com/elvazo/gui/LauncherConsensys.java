package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

import javax.swing.SwingUtilities;

/**
 * The program's start: reads the platform and the licence file into AppConfig, sets the edition
 * the licence allows (the basic edition when there is no licence file), shows the splash, then
 * the main window.
 */
public class LauncherConsensys {
	public static ConsensysFrame launcherFrame;
	public static SplashWindow splashScreen;

	public static void main(String[] args) throws Exception {
		new AppConfig();
		AppConfig.setEdition(AppConfig.detectEdition());
		AppConfig.updateConfigFileName();
		SwingUtilities.invokeAndWait(LauncherConsensys::openWindows);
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
