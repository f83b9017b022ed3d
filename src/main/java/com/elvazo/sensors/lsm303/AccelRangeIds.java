package com.elvazo.sensors.lsm303;

/**
 * Channel names of the wide range accelerometer and the magnetometer.
 */
public final class AccelRangeIds {
	public static final String ACCEL_WR_X = "ACCEL_WR_X";
	public static final String ACCEL_WR_Y = "ACCEL_WR_Y";
	public static final String ACCEL_WR_Z = "ACCEL_WR_Z";
	public static final String MAG_X = "MAG_X";
	public static final String MAG_Y = "MAG_Y";
	public static final String MAG_Z = "MAG_Z";

	private AccelRangeIds() {
	}
}
