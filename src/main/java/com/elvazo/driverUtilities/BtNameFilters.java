package com.elvazo.driverUtilities;

/** Parts of the serial port names of paired Bluetooth sensors. */
public final class BtNameFilters {
	public static final String[] BT_NAMES = { "Shimmer", "RNI-SPP" };
}
