package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
/** The reset button of a Bluetooth session's description card. */
final class PcResetButtonActionListener implements ActionListener {
	private final ExportDataPanel panel;

	PcResetButtonActionListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.resetDescription(e);
	}
}
