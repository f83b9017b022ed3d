package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

import com.elvazo.database.DatabaseManager;

/**
 * The record toggle: pressed, it starts recording the trial; released, it ends the recording and
 * closes the trial's database, which is deleted when the user does not keep a trial without data.
 */
class RecordButtonActionListener implements ActionListener {

	private final ConsensysMainPanel main;
	private final JToggleButton button;

	RecordButtonActionListener(ConsensysMainPanel main, JToggleButton button) {
		this.main = main;
		this.button = button;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (button.isSelected()) {
			main.startRecording();
			return;
		}
		ConsensysMainPanel.logRecordStopped();
		main.endRecording();
		if (main.confirmSaveTrial()) {
			ConsensysMainPanel.deleteTrialDatabase();
		} else {
			DatabaseManager.getInstance().closeTrial(ConsensysMainPanel.trialName);
		}
		// The trial waits for its next session.
		main.refreshSessionState();
		main.resetForNewTrial();
	}
}
