package com.elvazo.driverUtilitiesClosed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The hover effect of the toolbar's tab buttons: a light grey background and a hand cursor while
 * the mouse is over the button.
 */
public final class HoverEffects extends MouseAdapter {

	private static final HoverEffects listener = new HoverEffects();
	private static final Color hoverColor = new Color(240, 240, 240);

	private HoverEffects() {
	}

	/** The one listener, shared by every button. */
	public static HoverEffects getHoverListener() {
		return listener;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		JComponent button = (JComponent) e.getComponent();
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.setBackground(hoverColor);
		button.setOpaque(true);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		JComponent button = (JComponent) e.getComponent();
		button.setCursor(Cursor.getDefaultCursor());
		button.setOpaque(false);
		button.repaint();
	}
}
