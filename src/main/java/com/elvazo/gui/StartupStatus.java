package com.elvazo.gui;

/**
 * What the program is doing while it starts, shown on the splash screen (when it is up).
 */
public final class StartupStatus {

	private StartupStatus() {
	}

	public static void setText(String text) {
		if (LauncherConsensys.splashScreen != null) {
			LauncherConsensys.splashScreen.setStatusText(text);
		}
	}
}
