/*
 * Edits or deletes a demographic, depending on the sourceAction it was built with, then has the
 * panel refresh its button states.
 */
package com.elvazo.demographics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/** An entry of the Edit or Delete menu: edits or deletes the demographic it names. */
final class DemographicMenuItemListener implements ActionListener {
	private DemographicsPanel panel;
	private int sourceAction;
	private JMenuItem item;

	DemographicMenuItemListener(DemographicsPanel panel, int sourceAction, JMenuItem item) {
		this.panel = panel;
		this.sourceAction = sourceAction;
		this.item = item;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The item's text is the name passed on, so it must match the demographic's name exactly;
		// any other sourceAction only refreshes the buttons.
		if (this.sourceAction == DemographicAction.DELETE) {
			this.panel.deleteDemographic(this.item.getText());
		} else if (this.sourceAction == DemographicAction.EDIT) {
			this.panel.editDemographic(this.item.getText());
		}
		this.panel.updateButtonStates();
	}
}
