package com.elvazo.gui.progressImport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * NEXT imports the sessions of the next-stage table and deletes those marked for deletion; CLOSE,
 * once confirmed, ends the dialog without importing.
 */
final class NavigationButtonListener implements ActionListener {
	private final SessionProgressPanel panel;
	private final JButton button;

	NavigationButtonListener(SessionProgressPanel panel, JButton button) {
		this.panel = panel;
		this.button = button;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (button.getName().equals("NEXT")) {
			panel.setImportState(true, false);
		} else if (panel.progressDialog.confirmClose()) {
			panel.setImportState(false, false);
			panel.closeDialog();
		}
	}
}
