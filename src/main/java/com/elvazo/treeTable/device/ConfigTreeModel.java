/*
 * Presents a tree of ConfigTreeNode rows as a one-column tree table whose only column is the tree
 * column and shows each node's toString text. Children are read by index from each node's
 * getChildren list.
 */
package com.elvazo.treeTable.device;

import com.elvazo.treeTable.common.AbstractTreeTableModel;
import com.elvazo.treeTable.common.TreeTableModel;
import com.elvazo.treeTable.general.ConfigTreeNode;

/**
 * Single-column model over the configuration tree's ConfigTreeNode rows: the tree column shows
 * each row's label.
 */
public class ConfigTreeModel extends AbstractTreeTableModel {

	public ConfigTreeModel(ConfigTreeNode rootNode) {
		super(rootNode);
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int column) {
		return "";
	}

	@Override
	public Class getColumnClass(int column) {
		// Returning TreeTableModel.class marks the column as the one that draws the tree, whatever
		// index is asked.
		return TreeTableModel.class;
	}

	@Override
	public Object getValueAt(Object node, int column) {
		return node.toString();
	}

	@Override
	public boolean isTreeColumn(int column) {
		return column == 0;
	}

	@Override
	public Object getChild(Object parentNode, int index) {
		// The cast is unchecked, so a node of another class throws ClassCastException.
		return ((ConfigTreeNode) parentNode).getChildren().get(index);
	}

	@Override
	public int getChildCount(Object parentNode) {
		return ((ConfigTreeNode) parentNode).getChildren().size();
	}
}
