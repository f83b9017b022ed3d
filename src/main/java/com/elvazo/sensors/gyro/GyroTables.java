package com.elvazo.sensors.gyro;

import com.elvazo.driver.calibration.SensorCalibrationKey;

import java.util.HashMap;

/** The gyroscope calibration files a dock looks for on a device's SD card: a part of the file name, and the sensor and range it calibrates. None are known yet. */
public class GyroTables {
	public static final HashMap<String, SensorCalibrationKey> mapOfCalibFileKeys = new HashMap<String, SensorCalibrationKey>();
}
