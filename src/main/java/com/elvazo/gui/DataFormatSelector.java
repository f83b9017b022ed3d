package com.elvazo.gui;

/**
 * The data format (calibrated or uncalibrated) option of the export panel; the panel reads its
 * choice through DataFormatListener.
 */
final class DataFormatSelector extends LabelledComboBox {

	DataFormatSelector(ExportDataPanel panel, String label, String[] formats) {
		super(label, formats);
	}
}
