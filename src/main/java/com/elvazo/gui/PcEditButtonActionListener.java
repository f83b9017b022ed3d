package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
/** The edit button of a Bluetooth session's description card. */
final class PcEditButtonActionListener implements ActionListener {
	private final ExportDataPanel panel;

	PcEditButtonActionListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.editDescription(e);
	}
}
