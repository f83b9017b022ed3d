package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a table's cells as plain rows: the selected row tinted, the row under the mouse (the
 * "hoverRow" client property kept by ButtonMouseListeners.applyTableListeners) grey, others white.
 */
public class TableRowRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		Object hoverRow = table.getClientProperty("hoverRow");
		if (isSelected) {
			setBackground(AppConfig.peachColor);
		} else if (hoverRow != null && hoverRow.equals(row)) {
			setBackground(AppConfig.panelGrayColor);
		} else {
			setBackground(Color.white);
		}
		setForeground(Color.darkGray);
		setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		return this;
	}
}
