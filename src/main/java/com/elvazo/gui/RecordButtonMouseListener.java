package com.elvazo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;

/** The record toggle's tooltip says what it does now, or why it cannot be used. */
class RecordButtonMouseListener extends MouseAdapter {

	private final ConsensysMainPanel main;
	private final JToggleButton button;

	RecordButtonMouseListener(ConsensysMainPanel main, JToggleButton button) {
		this.main = main;
		this.button = button;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (!button.isEnabled()) {
			button.setToolTipText("Start a trial with spans and devices to record");
		} else {
			button.setToolTipText(button.isSelected() ? "Stop recording" : "Record");
		}
	}
}
