package com.elvazo.gui.progressImport;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on a header of the AVAILABLE TRIALS table sorts by that column, or turns the order round when
 * it is already the sort column.
 */
final class AvailableHeaderListener extends MouseAdapter {
	private final SessionProgressPanel panel;

	AvailableHeaderListener(SessionProgressPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int column = panel.availableTable.columnAtPoint(e.getPoint());
		if (column < 0) {
			return;
		}
		column = panel.availableTable.convertColumnIndexToModel(column);
		panel.sortAscendingAvailable = column != panel.sortColumnAvailable || !panel.sortAscendingAvailable;
		panel.sortColumnAvailable = column;
		panel.refreshPanel();
	}
}
