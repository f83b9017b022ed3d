/*
 * Copies the export panel's data format choice into panel.dataFormat, so the combo box items and
 * ExportDataPanel.dataFormats must list the formats in the same order.
 */
package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
/** A data format choice sets calibrated or uncalibrated export. */
final class DataFormatListener implements ActionListener {
	private final ExportDataPanel panel;

	DataFormatListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The selected index picks the format: with index 1 chosen, dataFormats[1] becomes the
		// panel's format.
		panel.dataFormat = ExportDataPanel.dataFormats[ExportDataPanel.dataFormatSelector.comboBox.getSelectedIndex()];
	}
}
