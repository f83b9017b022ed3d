package com.elvazo.session;

/**
 * A calibration of a sensor, made at a time (ms).
 */
public class CalibrationRecord {

	private final long time;

	public CalibrationRecord(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}
