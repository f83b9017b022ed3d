package com.elvazo.demographics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * The header buttons of the Define Demographics panel (AnalyticsPanel.createHeaderPanel lays them
 * out): Reset reloads the study's demographics from the database, Save writes them.
 */
final class DemographicsHeaderPanel extends ArrayList implements ActionListener {
	private DemographicsPanel panel;

	DemographicsHeaderPanel(DemographicsPanel panel) {
		this.panel = panel;
		this.add("Reset Demographics");
		this.add("Save Demographics");
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Reset Demographics")) {
			this.panel.reload();
		} else if (e.getActionCommand().equals("Save Demographics")) {
			this.panel.saveDemographics();
		}
	}
}
