package com.elvazo.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** The help menu closes when it loses the focus (a click anywhere else). */
class HelpDialogFocusListener extends WindowAdapter {

	private final ConsensysMainPanel main;

	HelpDialogFocusListener(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		main.helpDialog.setVisible(false);
	}
}
