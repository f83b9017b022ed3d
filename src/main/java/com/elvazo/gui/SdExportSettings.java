package com.elvazo.gui;

import javax.swing.JCheckBox;

/**
 * The export choices last made for SD card data, which the Manage Data export starts from when they
 * exist, and the file chunk sizes (MB) offered; the first entry means no chunking.
 */
final class SdExportSettings {
	static final String[] chunkSizeOptions = { "No chunking", "10", "50", "100", "250", "500", "1000", "2000" };
	static LabelledComboBox fileFormatSelector;
	static LabelledComboBox delimiterSelector;
	static LabelledComboBox timestampFormatSelector;
	static LabelledComboBox dataFormatSelector;
	static LabelledComboBox chunkSizeSelector;
	static JCheckBox chunkEnabledCheckBox;

	private SdExportSettings() {
	}
}
