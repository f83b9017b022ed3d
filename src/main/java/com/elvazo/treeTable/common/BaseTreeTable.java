package com.elvazo.treeTable.common;

import javax.swing.JTable;

/**
 * A TreeTable as the panels use it: the column widths they give, resizing with the view, and
 * treeTable for the rows and their selection.
 */
public class BaseTreeTable extends TreeTable {
	public final TreeTable treeTable = this;

	public BaseTreeTable(TreeTableModel model, ViewMode viewMode) {
		super(model, viewMode);
	}

	public BaseTreeTable(TreeTableModel model, TreeTableType type) {
		super(model, ViewMode.UNKNOWN);
	}

	/** True: the columns share the width of the view; false: each keeps its own. */
	public void setAutoResize(boolean autoResize) {
		setAutoResizeMode(autoResize ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
	}

	/** Widths in column order; columns past the end keep theirs. */
	public void setColumnWidths(int[] widths) {
		for (int column = 0; column < widths.length && column < getColumnCount(); column++) {
			getColumnModel().getColumn(column).setPreferredWidth(widths[column]);
		}
	}
}
