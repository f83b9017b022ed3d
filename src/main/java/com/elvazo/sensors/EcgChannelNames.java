package com.elvazo.sensors;

/**
 * Name of the heart rate channel derived from ECG.
 */
public final class EcgChannelNames {
	public static final String ECG_TO_HR = "ECGToHR";

	private EcgChannelNames() {
	}
}
