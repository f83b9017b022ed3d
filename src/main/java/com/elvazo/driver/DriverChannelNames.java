/*
 * Holds channel-name strings as compile-time String constants, so code that keys or compares
 * channels by name shares one spelling. Java inlines constant values into every class that reads
 * them, so changing a value also means recompiling those classes. Most values are spelled exactly
 * like their constant; the two heart-rate names are the exceptions.
 */
package com.elvazo.driver;

/**
 * Display names of the channels as the driver names them for each ExG board variant.
 */
public final class DriverChannelNames {
	/**
	 * The value is "ECGToHR", not the identifier's text, so a lookup built from the constant's
	 * name will not match the channel name stored here.
	 */
	public static final String ECG_TO_HR = "ECGToHR";
	/**
	 * Orientation outputs come in a 6DOF and a 9DOF set, each with pitch, roll and yaw; the
	 * quaternion names further down follow the same split with W, X, Y and Z.
	 */
	public static final String EULER_6DOF_PITCH = "EULER_6DOF_PITCH";
	public static final String EULER_6DOF_ROLL = "EULER_6DOF_ROLL";
	public static final String EULER_6DOF_YAW = "EULER_6DOF_YAW";
	public static final String EULER_9DOF_PITCH = "EULER_9DOF_PITCH";
	public static final String EULER_9DOF_ROLL = "EULER_9DOF_ROLL";
	public static final String EULER_9DOF_YAW = "EULER_9DOF_YAW";
	/**
	 * ExG names join a chip (EXG1 or EXG2), a channel, a bit width and a board suffix, but not
	 * every combination is defined: only EXG1 CH1 has a 24-bit CONSENSYS form, and EXG2 CH1 has no
	 * BOARD100 form, so code that assembles a name from its parts must allow for a missing
	 * constant.
	 */
	public static final String EXG1_CH1_16BIT_BOARD100 = "EXG1_CH1_16BIT_BOARD100";
	public static final String EXG1_CH1_16BIT_BOARD101 = "EXG1_CH1_16BIT_BOARD101";
	public static final String EXG1_CH1_16BIT_BOARD102 = "EXG1_CH1_16BIT_BOARD102";
	public static final String EXG1_CH1_16BIT_BOARD116 = "EXG1_CH1_16BIT_BOARD116";
	public static final String EXG1_CH1_24BIT_BOARD100 = "EXG1_CH1_24BIT_BOARD100";
	public static final String EXG1_CH1_24BIT_BOARD101 = "EXG1_CH1_24BIT_BOARD101";
	public static final String EXG1_CH1_24BIT_BOARD102 = "EXG1_CH1_24BIT_BOARD102";
	public static final String EXG1_CH1_24BIT_BOARD116 = "EXG1_CH1_24BIT_BOARD116";
	public static final String EXG1_CH1_24BIT_CONSENSYS = "EXG1_CH1_24BIT_CONSENSYS";
	public static final String EXG1_CH2_16BIT_BOARD100 = "EXG1_CH2_16BIT_BOARD100";
	public static final String EXG1_CH2_16BIT_BOARD101 = "EXG1_CH2_16BIT_BOARD101";
	public static final String EXG1_CH2_16BIT_BOARD102 = "EXG1_CH2_16BIT_BOARD102";
	public static final String EXG1_CH2_16BIT_BOARD116 = "EXG1_CH2_16BIT_BOARD116";
	public static final String EXG1_CH2_24BIT_BOARD100 = "EXG1_CH2_24BIT_BOARD100";
	public static final String EXG1_CH2_24BIT_BOARD101 = "EXG1_CH2_24BIT_BOARD101";
	public static final String EXG1_CH2_24BIT_BOARD102 = "EXG1_CH2_24BIT_BOARD102";
	public static final String EXG1_CH2_24BIT_BOARD116 = "EXG1_CH2_24BIT_BOARD116";
	public static final String EXG1_STATUS = "EXG1_STATUS";
	public static final String EXG2_CH1_16BIT_BOARD102 = "EXG2_CH1_16BIT_BOARD102";
	public static final String EXG2_CH1_16BIT_BOARD103 = "EXG2_CH1_16BIT_BOARD103";
	public static final String EXG2_CH1_16BIT_BOARD116 = "EXG2_CH1_16BIT_BOARD116";
	public static final String EXG2_CH1_24BIT_BOARD102 = "EXG2_CH1_24BIT_BOARD102";
	public static final String EXG2_CH1_24BIT_BOARD103 = "EXG2_CH1_24BIT_BOARD103";
	public static final String EXG2_CH1_24BIT_BOARD116 = "EXG2_CH1_24BIT_BOARD116";
	public static final String EXG2_CH2_16BIT_BOARD100 = "EXG2_CH2_16BIT_BOARD100";
	public static final String EXG2_CH2_16BIT_BOARD102 = "EXG2_CH2_16BIT_BOARD102";
	public static final String EXG2_CH2_16BIT_BOARD116 = "EXG2_CH2_16BIT_BOARD116";
	public static final String EXG2_CH2_24BIT_BOARD100 = "EXG2_CH2_24BIT_BOARD100";
	public static final String EXG2_CH2_24BIT_BOARD102 = "EXG2_CH2_24BIT_BOARD102";
	public static final String EXG2_CH2_24BIT_BOARD116 = "EXG2_CH2_24BIT_BOARD116";
	public static final String EXG2_STATUS = "EXG2_STATUS";
	public static final String EXG_EXTRA_16BIT = "EXG_EXTRA_16BIT";
	public static final String EXG_EXTRA_24BIT = "EXG_EXTRA_24BIT";
	/**
	 * Like ECG_TO_HR, its value "PPGToHR" differs from the identifier.
	 */
	public static final String PPG_TO_HR = "PPGToHR";
	public static final String QUAT_6DOF_W = "QUAT_6DOF_W";
	public static final String QUAT_6DOF_X = "QUAT_6DOF_X";
	public static final String QUAT_6DOF_Y = "QUAT_6DOF_Y";
	public static final String QUAT_6DOF_Z = "QUAT_6DOF_Z";
	public static final String QUAT_9DOF_W = "QUAT_9DOF_W";
	public static final String QUAT_9DOF_X = "QUAT_9DOF_X";
	public static final String QUAT_9DOF_Y = "QUAT_9DOF_Y";
	public static final String QUAT_9DOF_Z = "QUAT_9DOF_Z";

	/**
	 * The private constructor stops instances from being made, so the class serves only through
	 * its static fields.
	 */
	private DriverChannelNames() {
	}
}
