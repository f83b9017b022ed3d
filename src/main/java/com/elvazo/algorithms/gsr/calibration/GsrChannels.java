package com.elvazo.algorithms.gsr.calibration;

/** Names of the GSR channels. */
public final class GsrChannels {
	public static final String GSR = "GSR_Skin_Conductance";

	private GsrChannels() {
	}
}
