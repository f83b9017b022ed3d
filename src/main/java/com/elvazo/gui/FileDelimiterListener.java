package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
/** A delimiter choice sets the delimiter written between values. */
final class FileDelimiterListener implements ActionListener {
	private final ExportDataPanel panel;

	FileDelimiterListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.updateDelimiter();
	}
}
