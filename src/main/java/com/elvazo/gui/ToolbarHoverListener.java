package com.elvazo.gui;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

/**
 * The hover of a toolbar button: its orange icon while the mouse is over it; on leaving, the grey
 * icon again, unless the button's card is the one shown (its tab then keeps the orange icon).
 */
abstract class ToolbarHoverListener extends MouseAdapter {

	protected final ConsensysMainPanel main;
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

	abstract Image hoverImage();

	abstract Image idleImage();

	@Override
	public void mouseEntered(MouseEvent e) {
		button().setIcon(new ImageIcon(hoverImage().getScaledInstance(width, height, Image.SCALE_SMOOTH)));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (!main.currentCard.equals(card)) {
			button().setIcon(new ImageIcon(idleImage().getScaledInstance(width, height, Image.SCALE_SMOOTH)));
		}
	}
}
