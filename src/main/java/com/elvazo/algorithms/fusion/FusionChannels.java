package com.elvazo.algorithms.fusion;

/** Names of the sensor-fusion channels. */
public final class FusionChannels {
	public static final String OUTPUT = "Fusion_Output";

	private FusionChannels() {
	}
}
