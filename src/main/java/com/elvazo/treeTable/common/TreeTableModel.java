package com.elvazo.treeTable.common;

import javax.swing.tree.TreeModel;

/**
 * Tree model whose nodes also have column values. The column whose class is TreeTableModel.class
 * (isTreeColumn) draws the tree.
 */
public interface TreeTableModel extends TreeModel {
	int getColumnCount();

	String getColumnName(int column);

	Class getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isTreeColumn(int column);

	boolean isCellEditable(Object node, int column);

	void setValueAt(Object value, Object node, int column);
}
