/*
 * Renders each progress cell with this one shared bar, reset and returned per cell, so every call
 * must set both the value and the colour.
 */
package com.elvazo.guiComponents;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Draws a ProgressCell as a progress bar with its percentage and colour. */
public class ProgressCellRenderer extends JProgressBar implements TableCellRenderer {

	/**
	 * Taken at construction, so a cell with a null colour gets the look's colour back instead of
	 * the previous cell's.
	 */
	private final java.awt.Color defaultColor = getForeground();

	public ProgressCellRenderer() {
		super(0, 100);
		setStringPainted(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		ProgressCell cell = value instanceof ProgressCell ? (ProgressCell) value : new ProgressCell();
		// For example, 49.6 shows as 50; a value that is not a ProgressCell shows as 0.
		setValue((int) Math.round(cell.progress));
		setForeground(cell.color == null ? defaultColor : cell.color);
		return this;
	}
}
