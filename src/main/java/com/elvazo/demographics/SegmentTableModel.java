package com.elvazo.demographics;

import com.elvazo.gui.ArrayTableModel;

/** The segments table: one row per segment name. Cells are read-only in the table. */
final class SegmentTableModel extends ArrayTableModel {
	private SegmentPanel panel;

	SegmentTableModel(SegmentPanel panel) {
		this.panel = panel;
	}
}
