/*
 * Serves a StatsNode tree to a four-column tree table whose headers are the StatsColumn labels
 * upper-cased. getValueAt chooses each cell by column ordinal. The tree column shows the name, and
 * only leaf rows get the icon and the average and maximum texts. Other rows get null in the icon
 * column and empty strings in the value columns.
 */
package com.elvazo.treeTable.device;

import com.elvazo.treeTable.common.AbstractTreeTableModel;
import com.elvazo.treeTable.common.TreeTableModel;

import javax.swing.ImageIcon;

public final class StatsTreeModel extends AbstractTreeTableModel {

	// Types of the columns.
	static private Class[] m_columnTypes = new Class[] {
		TreeTableModel.class,ImageIcon.class, String.class, String.class
	};

	/**
	 * Constructs a StatsTreeModel with given rootNode.
	 */
	public StatsTreeModel(StatsNode rootNode) {
		super(rootNode);
		root = rootNode;
	}

	@Override
	public int getColumnCount() {
		return StatsColumn.values().length;
	}

	@Override
	public String getColumnName(int column) {
		StatsColumn mCol = StatsColumn.values()[column];
		// PLOT_SUPPORT's label is empty, so its header is blank.
		return mCol.label.toUpperCase();
	}

	@Override
	public Class getColumnClass(int column) {
		return m_columnTypes[column];
	}

	@Override
	public Object getValueAt(Object node, int column) {

		StatsNode statsNode = (StatsNode) node;

		if (column == StatsColumn.TREE.ordinal()) {
			return statsNode.getName();
		} else if (column == StatsColumn.PLOT_SUPPORT.ordinal()) {
			if (statsNode.isLeaf()) {
				return statsNode.getIcon();
			} else {
				return null;
			}
		} else {
			if (statsNode.isLeaf()) {
				if (column == StatsColumn.AVG.ordinal()) {
					return statsNode.getAverageText();
				} else { // MAX.ordinal()
					return statsNode.getMaximumText();
				}
			} else {
				// Non-leaf rows show blank value cells rather than "N/A".
				return "";
			}
		}
	}

	@Override
	public boolean isTreeColumn(int column) {
		if (column == StatsColumn.TREE.ordinal()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object getChild(Object parentNode, int index) {
		StatsNode statsNode = (StatsNode) parentNode;
		return statsNode.getChildren().get(index);
	}

	@Override
	public int getChildCount(Object parentNode) {
		StatsNode statsNode = (StatsNode) parentNode;
		return statsNode.getChildren().size();
	}
}
