package com.elvazo.gui.progressImport;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click on a row of the AVAILABLE TRIALS table imports it, as the "Import" button does.
 */
final class AvailableTableMouseListener extends MouseAdapter {
	private final SessionProgressPanel panel;

	AvailableTableMouseListener(SessionProgressPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			panel.handleAction("Import");
		}
	}
}
