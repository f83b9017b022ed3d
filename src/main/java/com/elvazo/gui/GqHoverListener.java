package com.elvazo.gui;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

/** The GQ tab button shows its active icon while the mouse is over it or its card is shown. */
final class GqHoverListener extends MouseAdapter {
	private ConsensysMainPanel main;

	GqHoverListener(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		main.gqButton.setIcon(new ImageIcon(main.analyticsIcon.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		if (!main.currentCard.equals("GQ Card")) {
			main.gqButton.setIcon(new ImageIcon(main.disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));
		}
	}
}
