package com.elvazo.driverUtilitiesClosed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * The hover effect of the toolbar's tab buttons: the text turns orange under the mouse and gets
 * its colour back when the mouse leaves.
 */
public final class HoverEffects extends MouseAdapter {

	public static final Color hoverColor = new Color(187, 89, 19);
	private static final HoverEffects listener = new HoverEffects();
	private Color savedColor;

	public static MouseListener getHoverListener() {
		return listener;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		Component c = e.getComponent();
		savedColor = c.getForeground();
		c.setForeground(hoverColor);
	}

	/** A click restyles the button as the selected tab, so its colour is no longer put back. */
	@Override
	public void mousePressed(MouseEvent e) {
		savedColor = null;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (savedColor != null) {
			e.getComponent().setForeground(savedColor);
		}
		savedColor = null;
	}
}
