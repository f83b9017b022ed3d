package com.elvazo.gui;

import javax.swing.JCheckBox;

/**
 * The trial choices of the settings: plot every channel (or only the selected ones), and use the
 * webcam and respondent IDs with a trial.
 */
public final class ConsensysPreferences {

	public static final JCheckBox plotModeCheckBox = new JCheckBox("Plot all channels (otherwise the selected ones)", true);
	public static final JCheckBox videoRecordingCheckBox = new JCheckBox("Webcam and respondent IDs with each trial", false);
}
