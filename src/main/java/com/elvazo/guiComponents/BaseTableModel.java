package com.elvazo.guiComponents;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of rows under named columns. A column's class is the class of its first row's value,
 * so Boolean columns show as check boxes. Rows can also be added and removed as maps of column name
 * to value (addData/removeData); a name not yet a column becomes one.
 */
public class BaseTableModel extends DefaultTableModel {

	@Override
	public Class getColumnClass(int column) {
		if (getRowCount() > 0 && getValueAt(0, column) != null) {
			return getValueAt(0, column).getClass();
		}
		return Object.class;
	}

	public void clear() {
		setRowCount(0);
	}

	public void addData(HashMap data) {
		for (Iterator it = data.keySet().iterator(); it.hasNext();) {
			String name = String.valueOf(it.next());
			if (findColumn(name) < 0) {
				addColumn(name);
			}
		}
		Object[] row = new Object[getColumnCount()];
		for (int c = 0; c < row.length; c++) {
			row[c] = data.get(getColumnName(c));
		}
		addRow(row);
	}

	/** Removes every row whose values equal the map's values under the map's column names. */
	public void removeData(HashMap data) {
		for (int r = getRowCount() - 1; r >= 0; r--) {
			boolean match = true;
			for (Iterator it = data.keySet().iterator(); it.hasNext() && match;) {
				Object name = it.next();
				int c = findColumn(String.valueOf(name));
				Object v = data.get(name);
				match = c >= 0 && (v == null ? getValueAt(r, c) == null : v.equals(getValueAt(r, c)));
			}
			if (match) {
				removeRow(r);
			}
		}
	}

	public void setColumns(String[] names) {
		setColumnIdentifiers(new Vector(java.util.Arrays.asList(names)));
	}
}
