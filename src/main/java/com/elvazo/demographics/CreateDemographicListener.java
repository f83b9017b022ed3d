/*
 * Opens the panel's dialog for adding a demographic, then has the panel refresh its button states
 * once the dialog returns.
 */
package com.elvazo.demographics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** "Create New" in the Add a Demographic menu. */
final class CreateDemographicListener implements ActionListener {
	private DemographicsPanel panel;

	CreateDemographicListener(DemographicsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.panel.showAddDemographicDialog();
		this.panel.updateButtonStates();
	}
}
