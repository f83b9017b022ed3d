package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

import javax.swing.JOptionPane;

/** Shows a message of the session in a dialog, on the event thread. */
class ShowMessageRunnable implements Runnable {

	private final String message;

	ShowMessageRunnable(ConsensysMainPanel main, String message) {
		this.message = message;
	}

	@Override
	public void run() {
		JOptionPane.showMessageDialog(ConsensysMainPanel.mainFrame, message, AppConfig.appName, JOptionPane.INFORMATION_MESSAGE);
	}
}
