package com.elvazo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A click on a column title sorts the trials by that column; a second click reverses the order. */
final class TreeTableHeaderMouseListener extends MouseAdapter {
	private final ExportDataPanel panel;

	TreeTableHeaderMouseListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int column = panel.manageDataTreeTable.convertColumnIndexToModel(panel.manageDataTreeTable.getTableHeader().columnAtPoint(e.getPoint()));
		if (column < 0) return;
		if (column == panel.initialColumn) {
			panel.sortOrderAscending = !panel.sortOrderAscending;
		} else {
			panel.initialColumn = column;
			panel.sortOrderAscending = true;
		}
		panel.refreshSessionCards();
	}
}
