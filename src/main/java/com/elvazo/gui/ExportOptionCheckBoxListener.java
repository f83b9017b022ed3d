/*
 * Ties the sensor data checkbox to the export's sensor settings. Ticking it enables the event
 * marker box, the video box and the five format selectors, and unticking disables them. Clicks on
 * any other option's checkbox change nothing.
 */
package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
/** Enables or disables the sensor data export's selectors with its checkbox. */
final class ExportOptionCheckBoxListener implements ActionListener {
	private final ExportDataPanel panel;
	private final JCheckBox checkBox;
	private final ExportOption option;

	ExportOptionCheckBoxListener(ExportDataPanel panel, JCheckBox checkBox, ExportOption option) {
		this.panel = panel;
		this.checkBox = checkBox;
		this.option = option;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Response data has no dependent controls, so its checkbox is ignored here.
		if (option != ExportOption.SENSOR_DATA) return;
		boolean enabled = checkBox.isSelected();
		panel.eventMarkerCheckBox.setEnabled(enabled);
		// The video box stays disabled while there are no video files, even with sensor data
		// ticked.
		panel.videoCheckBox.setEnabled(enabled && !panel.getVideoFiles().isEmpty());
		// These selectors are static fields of ExportDataPanel, so every panel shares them.
		for (LabelledComboBox selector : new LabelledComboBox[] { ExportDataPanel.fileFormatSelector, ExportDataPanel.fileDelimiterSelector,
				ExportDataPanel.timestampFormatSelector, ExportDataPanel.dataFormatSelector, ExportDataPanel.chunkSizeSelector }) {
			selector.comboBox.setEnabled(enabled);
		}
	}
}
