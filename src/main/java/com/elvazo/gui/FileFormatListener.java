package com.elvazo.gui;

import com.elvazo.driverUtilities.ExportFileFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
/** A file format choice: the extension follows it, and MAT files take no delimiter. */
final class FileFormatListener implements ActionListener {
	private final ExportDataPanel panel;

	FileFormatListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int format = ExportDataPanel.fileFormatSelector.comboBox.getSelectedIndex();
		panel.exportFileExtension = ExportDataPanel.exportFileExtensions[format];
		ExportDataPanel.fileDelimiterSelector.comboBox.setEnabled(format != ExportFileFormat.MAT.ordinal());
	}
}
