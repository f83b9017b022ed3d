package com.elvazo.sensors.kionix;

/**
 * Channel names of the low noise accelerometer.
 */
public final class WideRangeIds {
	public static final String ACCEL_LN_X = "ACCEL_LN_X";
	public static final String ACCEL_LN_Y = "ACCEL_LN_Y";
	public static final String ACCEL_LN_Z = "ACCEL_LN_Z";

	private WideRangeIds() {
	}
}
