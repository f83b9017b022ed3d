package com.elvazo.driver.calibration;

/**
 * Where a sensor's calibration was read from.
 */
public enum CalibrationSource {
	DEFAULT,
	SD_HEADER,
	FILE_DUMP
}
