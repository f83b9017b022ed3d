package com.elvazo.treeTable.general;

import com.elvazo.treeTable.common.AbstractTreeTableModel;

/**
 * The model of the data (export) tree table: DataTreeNodes with the ColumnIndex columns; the name
 * column draws the tree.
 */
public class DataTreeTableModel extends AbstractTreeTableModel {
	private static final String[] columnNames = {"NAME", "START TIME", "DURATION", "SIZE", "SYNC", "RTC", "CONFIGURE", "REPORT", "PLAYBACK"};
	private static final int[] columnWidths = {300, 130, 80, 80, 60, 50, 70, 60, 70};

	public DataTreeTableModel(DataTreeNode root) {
		super(root);
	}

	/** The columns' preferred widths, in column order. */
	public static int[] getDefaultColumnSettings() {
		return columnWidths.clone();
	}

	@Override
	public int getChildCount(Object node) {
		return ((DataTreeNode) node).getChildCount();
	}

	@Override
	public Object getChild(Object node, int index) {
		return ((DataTreeNode) node).getChildAt(index);
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class getColumnClass(int column) {
		return column == ColumnIndex.NAME - 1 ? com.elvazo.treeTable.common.TreeTableModel.class : Object.class;
	}

	@Override
	public Object getValueAt(Object node, int column) {
		return ((DataTreeNode) node).getValue(column);
	}
}
