package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
/** Logs each action button of the Manage Data tab that is pressed. */
final class ActionButtonListener implements ActionListener {
	private final ExportDataPanel panel;

	ActionButtonListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.logger.log((Object) ("Manage Data action: " + e.getActionCommand()));
	}
}
