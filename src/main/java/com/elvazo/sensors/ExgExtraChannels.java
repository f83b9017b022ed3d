package com.elvazo.sensors;

/**
 * Database names of the extra ExG channel.
 */
public final class ExgExtraChannels {
	public static final String DB_NAME_16BIT = "EXG_EXTRA_16BIT";
	public static final String DB_NAME_24BIT = "EXG_EXTRA_24BIT";

	private ExgExtraChannels() {
	}
}
