package com.elvazo.sensors;

/**
 * Display names of the GSR channel by the unit it is shown in.
 */
public final class GsrChannels {
	public static final String GSR_CONDUCTANCE = "GSR_Conductance";
	public static final String GSR_LEGACY = "GSR";
	public static final String GSR_RESISTANCE = "GSR_Skin_Resistance";

	private GsrChannels() {
	}
}
