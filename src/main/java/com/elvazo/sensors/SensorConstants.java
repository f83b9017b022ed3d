package com.elvazo.sensors;

/**
 * Database columns of the mapped ExG channels.
 */
public final class SensorConstants {
	public static final String MAPPED_16BIT_COLUMN = "EXG1_MAPPED_16BIT";
	public static final String MAPPED_24BIT_COLUMN = "EXG1_MAPPED_24BIT";

	private SensorConstants() {
	}
}
