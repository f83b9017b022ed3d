package com.elvazo.gui;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/** The "Enable Webcam" label, when enabled, lets the user choose the webcam and its audio source. */
class WebcamLabelMouseListener extends MouseAdapter {

	private final JLabel label;
	private final ConsensysSessionManager session;
	private final boolean enabled;

	WebcamLabelMouseListener(JLabel label, ConsensysSessionManager session, boolean enabled) {
		this.label = label;
		this.session = session;
		this.enabled = enabled;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (enabled && label.isEnabled()) {
			ConsensysMainPanel.chooseWebcam(session);
		}
	}
}
