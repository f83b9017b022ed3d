package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class DoneButtonListener implements ActionListener {
	/** The Panel which includes the button */
	private ShimmerDataProcessingPanel panel;

	/**
	 * @param panel The Panel which includes the DONE Button
	 */
	DoneButtonListener(ShimmerDataProcessingPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		JButton jb = (JButton) e.getSource();
		String name = jb.getName();
		// Checked by name because this listener is added to every button. Only DONE closes the
		// panel.
		if (name.equals(ShimmerDataProcessingPanel.buttonLabels[0])) { // DONE
			panel.dispose();
		}
	}
}
