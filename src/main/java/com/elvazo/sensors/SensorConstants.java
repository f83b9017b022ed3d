package com.elvazo.sensors;

/**
 * Names shared by the sensors.
 */
public final class SensorConstants {

	/** The ECG channel of devices that compute ECG in software. */
	public static final String ECG_SIGNAL = "ECG";

	/** Database columns of the mapped ExG channels. */
	public static final String MAPPED_16BIT_COLUMN = "EXG1_MAPPED_16BIT";
	public static final String MAPPED_24BIT_COLUMN = "EXG1_MAPPED_24BIT";

	private SensorConstants() {
	}
}
