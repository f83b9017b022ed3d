package com.elvazo.sensors.magGyro;

/**
 * Gyroscope channels whose database column differs from their display name.
 */
public final class GyroChannelNames {

	/** @return the other name of the channel, or null when this sensor does not rename it */
	public static String toColumnName(String channel) {
		return null;
	}

	private GyroChannelNames() {
	}
}
