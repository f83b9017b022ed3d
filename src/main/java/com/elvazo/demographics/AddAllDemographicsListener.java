package com.elvazo.demographics;

import com.elvazo.database.analyticsmodule.Study;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** "Add All" under a study in the Copy From menu: copies all of that study's demographics. */
final class AddAllDemographicsListener implements ActionListener {
	private DemographicsPanel panel;
	private Study study;

	AddAllDemographicsListener(DemographicsPanel panel, Study study) {
		this.panel = panel;
		this.study = study;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.panel.addStudyDemographics(this.study.getId());
		this.panel.updateButtonStates();
	}
}
