package com.elvazo.sensors.bmpX80;

/**
 * BMP180 channels whose database column differs from their display name.
 */
public final class Bmp180Tables {

	/** @return the other name of the channel, or null when this sensor does not rename it */
	public static String toColumnName(String channel) {
		return null;
	}

	private Bmp180Tables() {
	}
}
