package com.elvazo.sensors;

/** Names of the EEG channels. */
public final class EegChannels {
	public static final String EEG = "EEG";

	private EegChannels() {
	}
}
