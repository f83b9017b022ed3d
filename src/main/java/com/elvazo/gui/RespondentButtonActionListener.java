package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The respondent ID button opens the respondent ID table. */
class RespondentButtonActionListener implements ActionListener {

	private final ConsensysMainPanel main;

	RespondentButtonActionListener(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		main.showRespondentIdDialog();
	}
}
