package com.elvazo.sensors.gyro;

import com.elvazo.driver.ChannelLabels;
import com.elvazo.sensors.lsm303.AccelRangeIds;

/**
 * Channel names the configuration tree lists with the MPU's settings: the gyroscope (raw and
 * calibrated by the MPL), the MPU accelerometer, and the magnetometer whose rate it shows.
 */
public final class GyroIds {
	public static final String GYRO_X = com.elvazo.sensors.mpu9x50.GyroIds.GYRO_X;
	public static final String GYRO_Y = com.elvazo.sensors.mpu9x50.GyroIds.GYRO_Y;
	public static final String GYRO_Z = com.elvazo.sensors.mpu9x50.GyroIds.GYRO_Z;
	public static final String GYRO_CAL_X = ChannelLabels.GYRO_MPL_X;
	public static final String GYRO_CAL_Y = ChannelLabels.GYRO_MPL_Y;
	public static final String GYRO_CAL_Z = ChannelLabels.GYRO_MPL_Z;
	public static final String ACCEL_X = com.elvazo.sensors.mpu9x50.GyroIds.ACCEL_MPU_X;
	public static final String ACCEL_Y = com.elvazo.sensors.mpu9x50.GyroIds.ACCEL_MPU_Y;
	public static final String ACCEL_Z = com.elvazo.sensors.mpu9x50.GyroIds.ACCEL_MPU_Z;
	public static final String MAG_X = AccelRangeIds.MAG_X;
	public static final String MAG_Y = AccelRangeIds.MAG_Y;
	public static final String MAG_Z = AccelRangeIds.MAG_Z;

	private GyroIds() {
	}
}
