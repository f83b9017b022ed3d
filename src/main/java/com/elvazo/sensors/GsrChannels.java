package com.elvazo.sensors;

/**
 * Display names of the GSR channel by the unit it is shown in.
 */
public final class GsrChannels {
	public static final String GSR_CONDUCTANCE = "GSR_CONDUCTANCE";
	public static final String GSR_LEGACY = "GSR_LEGACY";
	public static final String GSR_RESISTANCE = "GSR_RESISTANCE";

	private GsrChannels() {
	}
}
