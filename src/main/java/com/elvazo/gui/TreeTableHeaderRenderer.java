/*
 * Restyles the label the default renderer returns for each header cell, so every column title gets
 * the same look.
 */
package com.elvazo.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/** The Manage Data tree table's header: grey bold titles, centred, on white. */
final class TreeTableHeaderRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Passing false for selected and focused keeps selection and focus colours off the titles.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);
		label.setFont(new Font("Calibri", Font.BOLD, 13));
		label.setForeground(Color.gray);
		label.setBackground(Color.white);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		// A 2-pixel light grey line along the bottom edge only, replacing the default border.
		label.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.lightGray));
		return label;
	}
}
