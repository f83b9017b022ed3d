package com.elvazo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** The hover of the respondent ID button: its area is filled while the mouse is over it. */
class RespondentButtonHoverListener extends MouseAdapter {

	private final ConsensysMainPanel main;

	RespondentButtonHoverListener(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		main.enableWebcamButton.setContentAreaFilled(main.enableWebcamButton.isEnabled());
	}

	@Override
	public void mouseExited(MouseEvent e) {
		main.enableWebcamButton.setContentAreaFilled(false);
	}
}
