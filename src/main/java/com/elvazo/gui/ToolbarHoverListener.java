package com.elvazo.gui;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

/**
 * Turns a toolbar button's icon orange under the mouse. When the mouse leaves, the grey icon
 * comes back unless the button's card is the one shown.
 */
abstract class ToolbarHoverListener extends MouseAdapter {

	final ConsensysMainPanel main;
	private final String card;
	private final int width;
	private final int height;

	ToolbarHoverListener(ConsensysMainPanel main, String card, int width, int height) {
		this.main = main;
		this.card = card;
		this.width = width;
		this.height = height;
	}

	abstract AbstractButton button();

	abstract Image greyImage();

	abstract Image orangeImage();

	@Override
	public void mouseEntered(MouseEvent e) {
		button().setIcon(new ImageIcon(orangeImage().getScaledInstance(width, height, Image.SCALE_SMOOTH)));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (!main.currentCard.equals(card)) {
			button().setIcon(new ImageIcon(greyImage().getScaledInstance(width, height, Image.SCALE_SMOOTH)));
		}
	}
}
