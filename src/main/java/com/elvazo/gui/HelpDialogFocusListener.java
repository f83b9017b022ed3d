package com.elvazo.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the help menu when it loses the focus.
 */
final class HelpDialogFocusListener extends WindowAdapter {

	private final ConsensysMainPanel main;

	HelpDialogFocusListener(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		main.helpDialog.setVisible(false);
	}
}
