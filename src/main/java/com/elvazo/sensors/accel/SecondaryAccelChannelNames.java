package com.elvazo.sensors.accel;

/**
 * Secondary accelerometer channels whose database column differs from their display name.
 */
public final class SecondaryAccelChannelNames {

	/** @return the other name of the channel, or null when this sensor does not rename it */
	public static String toColumnName(String channel) {
		return null;
	}

	private SecondaryAccelChannelNames() {
	}
}
