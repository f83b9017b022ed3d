/*
 * Exposes a tree of TableNode rows to the tree table. Children come from each node's children
 * list, column names from TreeColumns.names, and each cell from TableNode.getValue.
 */
package com.elvazo.treeTable.general;

import com.elvazo.treeTable.common.AbstractTreeTableModel;

/**
 * The model of the import tables: TableNodes with the TreeColumns; the name column draws the tree.
 */
public class TreeTableModel extends AbstractTreeTableModel {

	public TreeTableModel(TableNode root) {
		super(root);
	}

	@Override
	public int getChildCount(Object node) {
		return ((TableNode) node).getChildren().size();
	}

	@Override
	public Object getChild(Object node, int index) {
		return ((TableNode) node).getChildren().get(index);
	}

	@Override
	public int getColumnCount() {
		return TreeColumns.names.length;
	}

	@Override
	public String getColumnName(int column) {
		return TreeColumns.names[column];
	}

	@Override
	public Class getColumnClass(int column) {
		// Column 0 (TreeColumns.NAME less one) reports TreeTableModel.class to mark the tree
		// column; the other columns report String.
		return column == TreeColumns.NAME - 1 ? com.elvazo.treeTable.common.TreeTableModel.class : String.class;
	}

	@Override
	public Object getValueAt(Object node, int column) {
		return ((TableNode) node).getValue(column);
	}
}
