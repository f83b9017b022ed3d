package com.elvazo.gui;

import javax.swing.JButton;

/** The Cancel button of the webcam and audio source dialog: closes the option dialog as the Ok button does, with itself as the chosen option. */
class CancelButtonActionListener extends OkButtonActionListener {

	CancelButtonActionListener(JButton button) {
		super(button);
	}
}
