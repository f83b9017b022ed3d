package com.elvazo.sensors;

/**
 * Channel names of the GSR sensor.
 */
public final class GsrIds {
	public static final String GSR_CHANNEL = "GSR";
	public static final String GSR_CONDUCTANCE_CHANNEL = "GSR_Conductance";

	private GsrIds() {
	}
}
