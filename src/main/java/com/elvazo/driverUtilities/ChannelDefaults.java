package com.elvazo.driverUtilities;

/**
 * Default values of channels.
 */
public final class ChannelDefaults {

	/** A channel that has no value yet. */
	public static final Double DEFAULT = Double.NaN;

	private ChannelDefaults() {
	}
}
