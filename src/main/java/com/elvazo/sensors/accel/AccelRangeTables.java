package com.elvazo.sensors.accel;

import com.elvazo.driver.calibration.SensorCalibrationKey;

import java.util.HashMap;

/** The accelerometer calibration files a dock looks for on a device's SD card: a part of the file name, and the sensor and range it calibrates. None are known yet. */
public class AccelRangeTables {
	/** The wide range accelerometer's (LSM303DLHC) full-scale and output rate codes and their labels (datasheet values). */
	public static final String[] ACCEL_RANGE_LABELS = {"± 2g", "± 4g", "± 8g", "± 16g"};
	public static final Integer[] ACCEL_RANGE_VALUES = {0, 1, 2, 3};
	public static final String[] ACCEL_RATE_LABELS = {"Power-down", "1.0Hz", "10.0Hz", "25.0Hz", "50.0Hz", "100.0Hz", "200.0Hz", "400.0Hz", "1620.0Hz", "1344.0Hz"};
	public static final Integer[] ACCEL_RATE_VALUES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	/** No settings of the alternate accelerometer are stored with its channels, so none are listed. */
	public static final String[] ALT_ACCEL_RANGE_LABELS = {};
	public static final Integer[] ALT_ACCEL_RANGE_VALUES = {};
	public static final String[] ALT_ACCEL_RATE_LABELS = {};
	public static final Integer[] ALT_ACCEL_RATE_VALUES = {};
	public static final HashMap<String, SensorCalibrationKey> mapOfCalibFileKeys = new HashMap<String, SensorCalibrationKey>();
}
