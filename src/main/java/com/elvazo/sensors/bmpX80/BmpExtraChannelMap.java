package com.elvazo.sensors.bmpX80;

/**
 * Extra pressure sensor columns whose display name differs from the column name.
 */
public final class BmpExtraChannelMap {

	/** @return the other name of the channel, or null when this sensor does not rename it */
	public static String mapDbChannelName(String channel) {
		return null;
	}

	private BmpExtraChannelMap() {
	}
}
