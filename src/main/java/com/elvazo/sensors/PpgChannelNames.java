/*
 * Holds twelve PPG channel names as string constants, each equal to its field name; six of them
 * (PPG_A12, PPG_A13, PPG1_A12, PPG1_A13, PPG2_A1, PPG2_A14) match the primary names in
 * SensorChannels.
 */
package com.elvazo.sensors;

/**
 * Names of the PPG channels, as the display mapping reads them.
 */
public final class PpgChannelNames {
	public static final String PPG1_A0 = "PPG1_A0";
	public static final String PPG1_A1 = "PPG1_A1";
	public static final String PPG1_A12 = "PPG1_A12";
	public static final String PPG1_A13 = "PPG1_A13";
	public static final String PPG2_A1 = "PPG2_A1";
	public static final String PPG2_A14 = "PPG2_A14";
	public static final String PPG2_A2 = "PPG2_A2";
	public static final String PPG2_A3 = "PPG2_A3";
	public static final String PPG_A0 = "PPG_A0";
	public static final String PPG_A1 = "PPG_A1";
	public static final String PPG_A12 = "PPG_A12";
	public static final String PPG_A13 = "PPG_A13";

	/**
	 * Private, so only the constants are used.
	 */
	private PpgChannelNames() {
	}
}
