package com.elvazo.demographics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * The header buttons of the Manage Segments panel (AnalyticsPanel.createHeaderPanel lays them
 * out): Reset asks and reloads the study's segments, Save writes them.
 */
final class ManageSegmentsPanelStates extends ArrayList implements ActionListener {
	private SegmentPanel panel;

	ManageSegmentsPanelStates(SegmentPanel panel) {
		this.panel = panel;
		this.add("Reset All Segments");
		this.add("Save All Segments");
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Reset All Segments")) {
			this.panel.confirmResetSegments();
		} else if (e.getActionCommand().equals("Save All Segments")) {
			this.panel.saveSegments();
		}
	}
}
