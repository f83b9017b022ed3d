package com.elvazo.sensors.board;

/**
 * Expansion board columns of older files whose display name differs from the column name.
 */
public final class BoardAltChannelMap {

	/** @return the other name of the channel, or null when this sensor does not rename it */
	public static String mapDbChannelName(String channel) {
		return null;
	}

	private BoardAltChannelMap() {
	}
}
