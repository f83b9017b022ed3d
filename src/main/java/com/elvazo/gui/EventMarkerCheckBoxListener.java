package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
/** Export by event marker: ticking it asks for the marker; unticking exports the whole sessions again. */
final class EventMarkerCheckBoxListener implements ActionListener {
	private final ExportDataPanel panel;

	EventMarkerCheckBoxListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (panel.eventMarkerCheckBox.isSelected()) {
			panel.selectEventMarker();
		} else {
			panel.eventMarkerTime = -1;
		}
	}
}
