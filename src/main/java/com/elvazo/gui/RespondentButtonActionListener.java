package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The respondent ID button opens the respondent ID dialog. */
final class RespondentButtonActionListener implements ActionListener {
	private ConsensysMainPanel main;

	RespondentButtonActionListener(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		main.showRespondentIdDialog();
	}
}
