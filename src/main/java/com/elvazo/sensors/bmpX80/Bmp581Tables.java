package com.elvazo.sensors.bmpX80;

/**
 * BMP581 channels whose database column differs from their display name.
 */
public final class Bmp581Tables {
	/** The pressure oversampling codes of the BMP581 and their labels (datasheet modes). */
	public static final String[] RESOLUTION_LABELS = {"x1", "x2", "x4", "x8", "x16", "x32", "x64", "x128"};
	public static final Integer[] RESOLUTION_VALUES = {0, 1, 2, 3, 4, 5, 6, 7};


	/** @return the other name of the channel, or null when this sensor does not rename it */
	public static String toColumnName(String channel) {
		return null;
	}

	private Bmp581Tables() {
	}
}
