package com.elvazo.gui;

import javax.swing.JCheckBox;

/**
 * The recording choices of the settings: plot while recording, and record the webcam's video.
 */
public final class ConsensysPreferences {

	public static final JCheckBox plotModeCheckBox = new JCheckBox("Show plots while recording", true);
	public static final JCheckBox videoRecordingCheckBox = new JCheckBox("Record webcam video with the trial", false);
}
