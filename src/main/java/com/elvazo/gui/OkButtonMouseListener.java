package com.elvazo.gui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/** The Ok button of the webcam dialog shows the hand cursor while the mouse is over it. */
class OkButtonMouseListener extends MouseAdapter {

	private final JButton button;

	OkButtonMouseListener(JButton button) {
		this.button = button;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		button.setCursor(Cursor.getDefaultCursor());
	}
}
