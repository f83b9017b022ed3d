package com.elvazo.sensors;

/**
 * Display name of the heart rate channel derived from ECG.
 */
public final class HeartRateChannels {
	public static final String ECG_TO_HR = "ECGToHR";

	private HeartRateChannels() {
	}
}
