package com.elvazo.sensors.accel;

import com.elvazo.driver.ChannelLabels;

/**
 * Channel names of the wide range accelerometer, whose range and rate the configuration tree
 * shows, and of the alternate accelerometer.
 */
public final class AccelRangeIds {
	public static final String ACCEL_X = com.elvazo.sensors.lsm303.AccelRangeIds.ACCEL_WR_X;
	public static final String ACCEL_Y = com.elvazo.sensors.lsm303.AccelRangeIds.ACCEL_WR_Y;
	public static final String ACCEL_Z = com.elvazo.sensors.lsm303.AccelRangeIds.ACCEL_WR_Z;
	public static final String ALT_ACCEL_X = ChannelLabels.ACCEL_ALT_X;
	public static final String ALT_ACCEL_Y = ChannelLabels.ACCEL_ALT_Y;
	public static final String ALT_ACCEL_Z = ChannelLabels.ACCEL_ALT_Z;

	private AccelRangeIds() {
	}
}
