package com.elvazo.sensors.fixedrange;

/**
 * Channel names of the accelerometer with a fixed range (the low noise accelerometer, ± 2g).
 */
public final class WideRangeIds {
	public static final String ACCEL_X = com.elvazo.sensors.kionix.WideRangeIds.ACCEL_LN_X;
	public static final String ACCEL_Y = com.elvazo.sensors.kionix.WideRangeIds.ACCEL_LN_Y;
	public static final String ACCEL_Z = com.elvazo.sensors.kionix.WideRangeIds.ACCEL_LN_Z;

	private WideRangeIds() {
	}
}
