package com.elvazo.sensors.bmpX80;

/**
 * BMP180 channels whose database column differs from their display name.
 */
public final class Bmp180Tables {
	/** The pressure oversampling codes of the BMP180 and their labels (datasheet modes). */
	public static final String[] RESOLUTION_LABELS = {"Ultra Low Power", "Standard", "High Resolution", "Ultra High Resolution"};
	public static final Integer[] RESOLUTION_VALUES = {0, 1, 2, 3};


	/** @return the other name of the channel, or null when this sensor does not rename it */
	public static String toColumnName(String channel) {
		return null;
	}

	private Bmp180Tables() {
	}
}
