package com.elvazo.gui;

import com.elvazo.driverUtilities.DeviceKind;

/** The kinds of device the NeuHome pairing wizard pairs. */
public final class SupportedDevices {

	public static final DeviceKind[] kinds = {DeviceKind.SHIMMER3R};

	private SupportedDevices() {
	}
}
