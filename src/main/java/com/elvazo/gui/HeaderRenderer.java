/*
 * Draws each header cell as a grey bold label on white with a light grey bottom border. When the
 * table's model is a TreeTableModelBase, it appends an up or down arrow to the sorted column.
 */
package com.elvazo.gui;

import com.elvazo.treeTable.common.TreeTableModelBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Header cell of the import tables: the column name in grey, with an arrow on the column the rows
 * are sorted by.
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Selection and focus are passed as false, so a header cell never looks selected.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);
		String text = String.valueOf(value);
		if (table != null && table.getModel() instanceof TreeTableModelBase) {
			TreeTableModelBase model = (TreeTableModelBase) table.getModel();
			// sortColumn is a model index, so the view column is converted first; the arrow then
			// stays on the right column after the columns are reordered.
			if (model.sortColumn == table.convertColumnIndexToModel(column)) {
				// The up triangle marks ascending order and the down triangle marks descending
				// order.
				text += model.ascending ? "  \u25b2" : "  \u25bc";
			}
		}
		label.setText(text);
		label.setFont(new Font("Calibri", Font.BOLD, 13));
		label.setForeground(Color.gray);
		label.setBackground(Color.white);
		label.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.lightGray));
		return label;
	}
}
