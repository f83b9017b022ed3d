package com.elvazo.sensors.gyro;

/**
 * Labels of the stored setting codes, as parallel arrays: the MPU9150's gyroscope and
 * accelerometer full-scale codes and the LSM303DLHC magnetometer's output rate codes (datasheet
 * values).
 */
public final class GyroRangeTables {
	public static final String[] GYRO_RANGE_LABELS = {"250dps", "500dps", "1000dps", "2000dps"};
	public static final Integer[] GYRO_RANGE_VALUES = {0, 1, 2, 3};
	public static final String[] ACCEL_RANGE_LABELS = {"± 2g", "± 4g", "± 8g", "± 16g"};
	public static final Integer[] ACCEL_RANGE_VALUES = {0, 1, 2, 3};
	public static final String[] MAG_RATE_LABELS = {"0.75Hz", "1.5Hz", "3.0Hz", "7.5Hz", "15.0Hz", "30.0Hz", "75.0Hz", "220.0Hz"};
	public static final Integer[] MAG_RATE_VALUES = {0, 1, 2, 3, 4, 5, 6, 7};

	private GyroRangeTables() {
	}
}
