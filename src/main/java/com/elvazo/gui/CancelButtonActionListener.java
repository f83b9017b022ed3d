package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** The Cancel button of the webcam and audio source dialog: closes the option dialog it sits in, with itself as the chosen option. */
class CancelButtonActionListener implements ActionListener {

	private final JButton button;

	CancelButtonActionListener(JButton button) {
		this.button = button;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, button);
		if (pane != null) {
			pane.setValue(button);
		}
	}
}
