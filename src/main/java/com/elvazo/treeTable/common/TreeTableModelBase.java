/*
 * Adapts a TreeTableModel to a Swing table model: each table row is the row at the same index of
 * the table's tree, resolved through table.getPathForRow to its last path component. Column names,
 * classes and cell values come from the tree model. Sort state is kept here, and changing it fires
 * a full data-change event, while an edit fires an update for just that row.
 */
package com.elvazo.treeTable.common;

import javax.swing.table.AbstractTableModel;

/**
 * The table side of a TreeTable: one row for each visible row of its tree, the columns and cells
 * of its TreeTableModel, and the column and direction the rows are sorted by.
 */
public class TreeTableModelBase extends AbstractTableModel implements SortableTreeTableModel {
	private final TreeTable table;
	private final TreeTableModel treeModel;
	/**
	 * Starts at -1, which names no column.
	 */
	public int sortColumn = -1;
	public boolean ascending = true;

	public TreeTableModelBase(TreeTable table, TreeTableModel treeModel) {
		this.table = table;
		this.treeModel = treeModel;
	}

	public void setSortOrder(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		// Fires a change for all rows, because the new order can move every row.
		fireTableDataChanged();
	}

	@Override
	public void setSortColumn(int column, boolean ascending) {
		setSortOrder(column, ascending);
	}

	@Override
	public int getRowCount() {
		// One table row for each row the table's tree reports.
		return table.tree.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return treeModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return treeModel.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return treeModel.getColumnClass(column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return treeModel.getValueAt(table.getPathForRow(row).getLastPathComponent(), column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Editing needs both the table's editable state and the node's own rule; either one being
		// false blocks it.
		return table.isEditableState() && treeModel.isCellEditable(table.getPathForRow(row).getLastPathComponent(), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		treeModel.setValueAt(value, table.getPathForRow(row).getLastPathComponent(), column);
		// Only the edited row is reported as changed.
		fireTableRowsUpdated(row, row);
	}
}
