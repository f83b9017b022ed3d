package com.elvazo.gui.progressImport;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on a header of the TRIALS FOR NEXT STAGE table sorts by that column, or turns the order round when
 * it is already the sort column.
 */
final class NextStageHeaderListener extends MouseAdapter {
	private final SessionProgressPanel panel;

	NextStageHeaderListener(SessionProgressPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int column = panel.nextStageTable.columnAtPoint(e.getPoint());
		if (column < 0) {
			return;
		}
		column = panel.nextStageTable.convertColumnIndexToModel(column);
		panel.sortAscendingNextStage = column != panel.sortColumnNextStage || !panel.sortAscendingNextStage;
		panel.sortColumnNextStage = column;
		panel.refreshPanel();
	}
}
