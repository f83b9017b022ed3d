package com.elvazo.driverUtilities;

/**
 * A channel computed from the other channels rather than read from the device.
 */
public enum ChannelKind {
	DERIVED
}
