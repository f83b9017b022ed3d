package com.elvazo.sensors.mpu9x50;

/**
 * Channel names of the MPU gyroscope, accelerometer and magnetometer.
 */
public final class GyroIds {
	public static final String ACCEL_MPU_X = "ACCEL_MPU_X";
	public static final String ACCEL_MPU_Y = "ACCEL_MPU_Y";
	public static final String ACCEL_MPU_Z = "ACCEL_MPU_Z";
	public static final String GYRO_X = "GYRO_X";
	public static final String GYRO_Y = "GYRO_Y";
	public static final String GYRO_Z = "GYRO_Z";
	public static final String MAG_MPU_X = "MAG_MPU_X";
	public static final String MAG_MPU_Y = "MAG_MPU_Y";
	public static final String MAG_MPU_Z = "MAG_MPU_Z";

	private GyroIds() {
	}
}
