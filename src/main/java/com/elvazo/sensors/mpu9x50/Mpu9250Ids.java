package com.elvazo.sensors.mpu9x50;

import java.util.Arrays;
import java.util.List;

/**
 * Configuration columns of the MPU9250 gyroscope calibration.
 */
public final class Mpu9250Ids {
	/** Offset, sensitivity and alignment columns, in the order the calibration reader takes them. */
	public static final List<String> GYRO_CALIB_HANDLES = Arrays.asList(
			"MPU9250_Gyro_Offset_X",
			"MPU9250_Gyro_Offset_Y",
			"MPU9250_Gyro_Offset_Z",
			"MPU9250_Gyro_Sensitivity_X",
			"MPU9250_Gyro_Sensitivity_Y",
			"MPU9250_Gyro_Sensitivity_Z",
			"MPU9250_Gyro_Alignment_00",
			"MPU9250_Gyro_Alignment_01",
			"MPU9250_Gyro_Alignment_02",
			"MPU9250_Gyro_Alignment_10",
			"MPU9250_Gyro_Alignment_11",
			"MPU9250_Gyro_Alignment_12",
			"MPU9250_Gyro_Alignment_20",
			"MPU9250_Gyro_Alignment_21",
			"MPU9250_Gyro_Alignment_22");

	private Mpu9250Ids() {
	}
}
