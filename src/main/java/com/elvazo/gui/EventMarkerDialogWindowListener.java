package com.elvazo.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
/** When the event marker dialog closes, the trials are read again to show the changed markers. */
final class EventMarkerDialogWindowListener extends WindowAdapter {
	private final ExportDataPanel panel;

	EventMarkerDialogWindowListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void windowClosed(WindowEvent e) {
		panel.refreshData();
	}
}
