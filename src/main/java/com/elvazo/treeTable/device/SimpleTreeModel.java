/*
 * Serves a SimpleNode tree to a tree table. The column count and headers come from SimpleColumn,
 * which gives one column headed "NAME". Every cell shows the node's name, and children come from
 * SimpleNode.getChildren.
 */
package com.elvazo.treeTable.device;

import com.elvazo.treeTable.common.AbstractTreeTableModel;
import com.elvazo.treeTable.common.TreeTableModel;

public final class SimpleTreeModel extends AbstractTreeTableModel {

	// Types of the columns.
	static private Class[] m_columnTypes = new Class[] {
		TreeTableModel.class,String.class
	};

	/**
	 * Constructs a SimpleTreeModel with given rootNode.
	 */
	public SimpleTreeModel(SimpleNode rootNode) {
		super(rootNode);
		root = rootNode;
	}

	@Override
	public int getColumnCount() {
		return SimpleColumn.values().length;
	}

	@Override
	public String getColumnName(int column) {
		SimpleColumn mCol = SimpleColumn.values()[column];
		// The header is the column label upper-cased, so "Name" becomes "NAME".
		return mCol.label.toUpperCase();
	}

	@Override
	public Class getColumnClass(int column) {
		return m_columnTypes[column];
	}

	@Override
	public Object getValueAt(Object node, int column) {
		SimpleNode SimpleNode = (SimpleNode) node;
		// Returns the name for any column index, since the model reports only the tree column.
		return SimpleNode.getName();
	}

	@Override
	public boolean isTreeColumn(int column) {
		// TREE's ordinal is 0, so column 0 is the tree column.
		if (column == SimpleColumn.TREE.ordinal()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object getChild(Object parentNode, int index) {
		SimpleNode SimpleNode = (SimpleNode) parentNode;
		return SimpleNode.getChildren().get(index);
	}

	@Override
	public int getChildCount(Object parentNode) {
		SimpleNode SimpleNode = (SimpleNode) parentNode;
		return SimpleNode.getChildren().size();
	}
}
