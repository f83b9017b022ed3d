package com.elvazo.sensors;

/** Names of the markers of a wrapped packet's first and last sample. */
public final class WrapChannels {
	public static final String WRAP_START = "Wrap_Start";
	public static final String WRAP_END = "Wrap_End";

	private WrapChannels() {
	}
}
