/*
 * Adapts a tree of ShimmerNode rows to a one-column tree table. getChild and getChildCount walk
 * each node's child list. getValueAt chooses a node field by comparing the column index with
 * DeviceColumn constants. Two static width arrays set the column widths, and the sum helpers total
 * them.
 */
package com.elvazo.treeTable.device;

import com.elvazo.treeTable.common.AbstractTreeTableModel;
import com.elvazo.treeTable.common.TreeTableModel;

public final class DeviceTreeModel extends AbstractTreeTableModel {

	// Names of the columns.
	static private String[] m_columnNames = { "DEVICES" };

	// Types of the columns.
	static private Class[] m_columnTypes = new Class[] {
		TreeTableModel.class
	};

	/**
	 * These arrays are public, static and mutable, so the sum helpers read whatever they hold when
	 * called; with one entry each, the sums are 600 and 625.
	 */
	public static int[] firstWidths = { 600 };
	public static int[] secondWidths = { 625 };

	/**
	 * Constructs a DeviceTreeModel with given rootNode.
	 */
	public DeviceTreeModel(ShimmerNode rootNode) {
		super(rootNode);
		root = rootNode;
	}

	@Override
	public Object getChild(Object parentNode, int index) {
		// The unchecked cast throws ClassCastException for a parent that is not a ShimmerNode, and
		// an index outside the child list throws from List.get.
		ShimmerNode SimpleNode = (ShimmerNode) parentNode;
		return SimpleNode.getChildren().get(index);
	}

	@Override
	public int getChildCount(Object parentNode) {
		ShimmerNode SimpleNode = (ShimmerNode) parentNode;
		return SimpleNode.getChildren().size();
	}

	@Override
	public int getColumnCount() {
		return m_columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return m_columnNames[column];
	}

	@Override
	public Class getColumnClass(int column) {
		return m_columnTypes[column];
	}

	@Override
	public Object getValueAt(Object node, int column) {
		ShimmerNode ShimmerNode = (ShimmerNode) node;

		// Each DeviceColumn constant is compared after subtracting one from it; a column that
		// matches none of the three returns null.
		if (column == DeviceColumn.NAME - 1) {
			return ShimmerNode.name;
		} else if (column == DeviceColumn.SD_ICON - 1) {
			return ShimmerNode.getStatusIcon();
		} else if (column == DeviceColumn.SPACER - 1) {
			return "";
		}

		return null;
	}

	@Override
	public boolean isTreeColumn(int column) {
		// Only the NAME column draws the tree hierarchy.
		if (column == DeviceColumn.NAME - 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds up firstWidths: the single entry 600 gives 600, and an empty array gives 0.
	 */
	public static int sumFirstWidths() {
		// Calculate total tree node column width
		int firstColumnWidth = 0;
		for (int aa = 0; aa < DeviceTreeModel.firstWidths.length; aa++) {
			firstColumnWidth = firstColumnWidth + DeviceTreeModel.firstWidths[aa];
		}
		return firstColumnWidth;
	}

	/**
	 * Same as sumFirstWidths but over secondWidths, giving 625 for the single entry.
	 */
	public static int sumSecondWidths() {
		// Calculate total tree node column width
		int secondColumnWidth = 0;
		for (int aa = 0; aa < DeviceTreeModel.secondWidths.length; aa++) {
			secondColumnWidth = secondColumnWidth + DeviceTreeModel.secondWidths[aa];
		}
		return secondColumnWidth;
	}

}
