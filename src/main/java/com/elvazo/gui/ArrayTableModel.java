/*
 * Backs a JTable with a row array and a column-name array. Only setColumnNames and setValueAt
 * notify listeners, so the table rebuilds its columns or repaints one cell.
 */
package com.elvazo.gui;

import javax.swing.table.AbstractTableModel;

/** A read-only table model over an Object[][] of rows and an array of column names. */
public class ArrayTableModel extends AbstractTableModel {

	private String[] columnNames = new String[0];
	private Object[][] data = new Object[0][];

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
		fireTableStructureChanged();
	}

	/**
	 * Fires no event, so after replacing the rows the caller must notify the table itself.
	 */
	public void setData(Object[][] data) {
		this.data = data;
	}

	public Object[][] getData() {
		return data;
	}

	@Override
	public int getRowCount() {
		return data.length;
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
	public Object getValueAt(int row, int column) {
		return data[row][column];
	}

	/**
	 * Writes into the same array getData returns and repaints only that cell.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		data[row][column] = value;
		fireTableCellUpdated(row, column);
	}
}
