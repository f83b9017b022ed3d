package com.elvazo.driverUtilities;

import com.elvazo.thirdpartyDevices.cpu.CpuUsageLabel;
import com.elvazo.thirdpartyDevices.keyboardMouse.KeystrokeName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The kinds of device and dock the program knows, with the label it shows for each and, for the
 * devices of this computer, the channels their data is shown in.
 */
public enum DeviceKind {
	UNKOWN,
	SHIMMER3R,
	VERISENSE,
	BASICDOCK,
	BASE6,
	BASE15,
	SPAN,
	WEBCAM("Webcam"),
	KEYBOARD("Keyboard", KeystrokeName.keystrokeLabel),
	KEYBOARD_AND_MOUSE("Keyboard and Mouse", KeystrokeName.keystrokeLabel),
	HOST_CPU_USAGE("Host CPU Usage", CpuUsageLabel.usageLabel);

	private final String label;
	private final List<String> channels;

	private DeviceKind() {
		this.label = name();
		this.channels = new ArrayList<String>();
	}

	private DeviceKind(String label, String... channels) {
		this.label = label;
		this.channels = Arrays.asList(channels);
	}

	public String getLabel() {
		return label;
	}

	/** A new list of the names of the channels shown for this kind. */
	public List<String> createChannelSet() {
		return new ArrayList<String>(channels);
	}
}
