package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
/** Set..: asks for the event marker the export starts at. */
final class SetEventMarkerButtonListener implements ActionListener {
	private final ExportDataPanel panel;

	SetEventMarkerButtonListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.selectEventMarker();
	}
}
