package com.elvazo.sensors;

/**
 * Names shared by the sensors.
 */
public final class SensorConstants {

	/** The ECG channel of devices that compute ECG in software. */
	public static final String ECG_SIGNAL = "ECG";

	private SensorConstants() {
	}
}
