package com.elvazo.sensors;

/**
 * Display names of the GSR channels.
 */
public final class ExtraSensorIds {
	public static final String GSR = "GSR";
	public static final String GSR_CONDUCTANCE = "GSR_Conductance";

	private ExtraSensorIds() {
	}
}
