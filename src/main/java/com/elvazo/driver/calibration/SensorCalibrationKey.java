package com.elvazo.driver.calibration;

/** Which sensor and range a calibration file on the SD card holds (keys of the device's calibration maps). */
public class SensorCalibrationKey {
	public final int sensorId;
	public final int rangeId;

	public SensorCalibrationKey(int sensorId, int rangeId) {
		this.sensorId = sensorId;
		this.rangeId = rangeId;
	}
}
