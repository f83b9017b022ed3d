package com.elvazo.demographics;

import com.elvazo.gui.ArrayTableModel;

/**
 * The segments table: one row per segment name. Cells are read-only in the table. SegmentPanel
 * fires a data change after each edit of a segment's respondents and then reads the selected row,
 * so while the rows stay the same they are repainted as updated, which keeps the selection (a
 * data-changed event clears it); a change in the number of rows is a full data change.
 */
final class SegmentTableModel extends ArrayTableModel {
	private SegmentPanel panel;
	private int rowsShown = -1;

	SegmentTableModel(SegmentPanel panel) {
		this.panel = panel;
	}

	@Override
	public void fireTableDataChanged() {
		if (getRowCount() > 0 && getRowCount() == rowsShown) {
			fireTableRowsUpdated(0, rowsShown - 1);
		} else {
			rowsShown = getRowCount();
			super.fireTableDataChanged();
		}
	}
}
