package com.elvazo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** The respondent ID button is highlighted while the mouse is over it and it is enabled. */
final class RespondentButtonHoverListener extends MouseAdapter {
	private ConsensysMainPanel main;

	RespondentButtonHoverListener(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		main.enableWebcamButton.setContentAreaFilled(main.enableWebcamButton.isEnabled());
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		main.enableWebcamButton.setContentAreaFilled(false);
	}
}
