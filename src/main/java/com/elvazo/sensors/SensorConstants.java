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
	/** The ExG channel a device's settings are listed for first, and the other one. */
	public static final String PRIMARY_CHANNEL_ID = MAPPED_24BIT_COLUMN;
	public static final String SECONDARY_CHANNEL_ID = MAPPED_16BIT_COLUMN;

	private SensorConstants() {
	}
}
