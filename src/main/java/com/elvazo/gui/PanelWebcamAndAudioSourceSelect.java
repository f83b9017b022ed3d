package com.elvazo.gui;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The choice of a webcam and the audio source recorded with it (or, for a known webcam, of its
 * audio source alone). The choice is kept when the panel is closed, for the caller to read.
 */
public class PanelWebcamAndAudioSourceSelect extends JPanel {

	private static String selectedVideoDevice = "";
	private static String selectedAudioDevice = "";
	private final JComboBox<String> videoBox;
	private final JComboBox<String> audioBox;

	/** The choice of a webcam among videoDevices and of an audio source among audioDevices. */
	public PanelWebcamAndAudioSourceSelect(String[] videoDevices, String[] audioDevices) {
		super(new GridLayout(0, 2, 8, 8));
		videoBox = new JComboBox<String>(videoDevices);
		audioBox = new JComboBox<String>(audioDevices);
		add(new JLabel("Webcam:"));
		add(videoBox);
		add(new JLabel("Audio source:"));
		add(audioBox);
	}

	/** The choice of the audio source for the webcam. */
	public PanelWebcamAndAudioSourceSelect(String webcam, String[] audioDevices) {
		this(new String[] {webcam}, audioDevices);
		videoBox.setEnabled(false);
	}

	/** Keeps the choice. */
	public void close() {
		selectedVideoDevice = (String) videoBox.getSelectedItem();
		selectedAudioDevice = (String) audioBox.getSelectedItem();
	}

	public static void setWebcamName(String webcam) {
		selectedVideoDevice = webcam;
	}

	public static String getSelectedVideoDevice() {
		return selectedVideoDevice;
	}

	public static String getSelectedAudioDevice() {
		return selectedAudioDevice;
	}
}
