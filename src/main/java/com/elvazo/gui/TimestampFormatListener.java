package com.elvazo.gui;

import com.elvazo.database.DatabaseHandler.EXPORT_TIMESTAMP_TYPE;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
/** A timestamp format choice sets the timestamp type exported (combo order = EXPORT_TIMESTAMP_TYPE order). */
final class TimestampFormatListener implements ActionListener {
	private final ExportDataPanel panel;

	TimestampFormatListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.exportTimestampType = EXPORT_TIMESTAMP_TYPE.values()[ExportDataPanel.timestampFormatSelector.comboBox.getSelectedIndex()];
	}
}
