package com.elvazo.demographics;

import com.elvazo.database.analyticsmodule.Demographic;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.MenuSelectionManager;

/**
 * A click on a demographic's menu in the Copy From menu copies that demographic. The menu is a
 * JMenu (it lists the values), which fires no action, hence a mouse listener.
 */
final class DemographicMouseListener extends MouseAdapter {
	private DemographicsPanel panel;
	private Demographic demographic;

	DemographicMouseListener(DemographicsPanel panel, Demographic demographic) {
		this.panel = panel;
		this.demographic = demographic;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		MenuSelectionManager.defaultManager().clearSelectedPath();
		this.panel.addDemographic(this.demographic);
		this.panel.updateButtonStates();
	}
}
