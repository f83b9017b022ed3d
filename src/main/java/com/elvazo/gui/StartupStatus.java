package com.elvazo.gui;

/**
 * The start-up progress line, shown on the splash screen while it is up.
 */
final class StartupStatus {

	static void setText(String text) {
		if (LauncherConsensys.splashScreen != null) {
			LauncherConsensys.splashScreen.setStatusText(text);
		}
	}
}
