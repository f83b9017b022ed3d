package com.elvazo.sensors.bmpX80;

/**
 * BMP280 channels whose database column differs from their display name.
 */
public final class Bmp280Tables {
	/** The pressure oversampling codes of the BMP280 and their labels (datasheet modes). */
	public static final String[] RESOLUTION_LABELS = {"Ultra Low Power", "Low Power", "Standard Resolution", "High Resolution", "Ultra High Resolution"};
	public static final Integer[] RESOLUTION_VALUES = {0, 1, 2, 3, 4};


	/** @return the other name of the channel, or null when this sensor does not rename it */
	public static String toColumnName(String channel) {
		return null;
	}

	private Bmp280Tables() {
	}
}
