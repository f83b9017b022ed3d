package com.elvazo.driverUtilities;

/** 1-based positions in the 16-byte sensor settings block. */
public final class SensorSettingsIndex {
	public static final int FIRST_BYTE = 1;
	public static final int SECOND_BYTE = 2;
	public static final int CONFIG_BYTE = 3;
}
