package com.elvazo.gui;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

/** The Analytics tab button shows its active icon while the mouse is over it or its card is shown. */
final class AnalyticsHoverListener extends MouseAdapter {
	private ConsensysMainPanel main;

	AnalyticsHoverListener(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		main.analyticsButton.setIcon(new ImageIcon(main.analyticsIconActive.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		if (!main.currentCard.equals("Analytics Panel")) {
			main.analyticsButton.setIcon(new ImageIcon(main.analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
		}
	}
}
