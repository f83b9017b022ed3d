package com.elvazo.sensors;

/**
 * Names of the PPG input channels: the primary set, and the secondary set of extended packets.
 */
public final class SensorChannels {

	public static final String ppgPrimaryA = "PPG_A12";
	public static final String ppgPrimaryB = "PPG_A13";
	public static final String ppg1PrimaryA = "PPG1_A12";
	public static final String ppg1PrimaryB = "PPG1_A13";
	public static final String ppg2PrimaryA = "PPG2_A1";
	public static final String ppg2PrimaryB = "PPG2_A14";
	public static final String ppgSecondaryA = "PPG_A12_2";
	public static final String ppgSecondaryB = "PPG_A13_2";
	public static final String ppg1SecondaryA = "PPG1_A12_2";
	public static final String ppg1SecondaryB = "PPG1_A13_2";
	public static final String ppg2SecondaryA = "PPG2_A1_2";
	public static final String ppg2SecondaryB = "PPG2_A14_2";

	private SensorChannels() {
	}
}
