package com.elvazo.driver;

/**
 * Names of the channels in the data packets.
 */
public final class ChannelLabels {

	/** The device's own clock, in ms. */
	public static final String TIMESTAMP = "Timestamp";
	/** The PC clock when the packet was received, in ms. */
	public static final String SYSTEM_TIMESTAMP = "System_Timestamp";

	// ECG leads from the ExG chips, 24-bit and 16-bit.
	public static final String ECG_LL_RA = "ECG_LL-RA_24BIT";
	public static final String ECG_LL_RA_ALT = "ECG_LL-RA_16BIT";
	public static final String ECG_LA_RA = "ECG_LA-RA_24BIT";
	public static final String ECG_LA_RA_ALT = "ECG_LA-RA_16BIT";
	public static final String ECG_LL_LA = "ECG_LL-LA_24BIT";
	public static final String ECG_LL_LA_ALT = "ECG_LL-LA_16BIT";
	public static final String ECG_VX_RL = "ECG_Vx-RL_24BIT";
	public static final String ECG_VX_RL_ALT = "ECG_Vx-RL_16BIT";

	/** The PPG channel offered by default. */
	public static final String ppgSignal = "PPG_A13";

	// Display names the trial database maps its columns to.
	public static final String BAND_PASS_FILTER_CHANNEL = "BAND_PASS_FILTER_CHANNEL";
	public static final String BAND_PASS_FILTER_NAME = "BAND_PASS_FILTER_NAME";
	public static final String BAND_STOP_FILTER_CHANNEL = "BAND_STOP_FILTER_CHANNEL";
	public static final String BAND_STOP_FILTER_NAME = "BAND_STOP_FILTER_NAME";
	public static final String ECG_TO_HR = "ECGToHR";
	public static final String EULER_6DOF_PITCH = "EULER_6DOF_PITCH";
	public static final String EULER_6DOF_ROLL = "EULER_6DOF_ROLL";
	public static final String EULER_6DOF_YAW = "EULER_6DOF_YAW";
	public static final String EULER_9DOF_PITCH = "EULER_9DOF_PITCH";
	public static final String EULER_9DOF_ROLL = "EULER_9DOF_ROLL";
	public static final String EULER_9DOF_YAW = "EULER_9DOF_YAW";
	public static final String EXG1_CH1_16BIT = "EXG1_CH1_16BIT";
	public static final String EXG1_CH1_16BIT_ALT = "EXG1_CH1_16BIT_ALT";
	public static final String EXG1_CH1_16BIT_ALT2 = "EXG1_CH1_16BIT_ALT2";
	public static final String EXG1_CH1_24BIT = "EXG1_CH1_24BIT";
	public static final String EXG1_CH1_24BIT_ALT = "EXG1_CH1_24BIT_ALT";
	public static final String EXG1_CH1_24BIT_ALT2 = "EXG1_CH1_24BIT_ALT2";
	public static final String EXG1_CH2_16BIT = "EXG1_CH2_16BIT";
	public static final String EXG1_CH2_16BIT_ALT = "EXG1_CH2_16BIT_ALT";
	public static final String EXG1_CH2_16BIT_ALT2 = "EXG1_CH2_16BIT_ALT2";
	public static final String EXG1_CH2_24BIT = "EXG1_CH2_24BIT";
	public static final String EXG1_CH2_24BIT_ALT = "EXG1_CH2_24BIT_ALT";
	public static final String EXG1_CH2_24BIT_ALT2 = "EXG1_CH2_24BIT_ALT2";
	public static final String EXG1_MAPPED_16BIT = "EXG1_MAPPED_16BIT";
	public static final String EXG1_MAPPED_24BIT = "EXG1_MAPPED_24BIT";
	public static final String EXG1_STATUS = "EXG1_STATUS";
	public static final String EXG2_CH1_16BIT = "EXG2_CH1_16BIT";
	public static final String EXG2_CH1_16BIT_ALT = "EXG2_CH1_16BIT_ALT";
	public static final String EXG2_CH1_16BIT_ALT2 = "EXG2_CH1_16BIT_ALT2";
	public static final String EXG2_CH1_24BIT = "EXG2_CH1_24BIT";
	public static final String EXG2_CH1_24BIT_ALT = "EXG2_CH1_24BIT_ALT";
	public static final String EXG2_CH1_24BIT_ALT2 = "EXG2_CH1_24BIT_ALT2";
	public static final String EXG2_CH2_16BIT = "EXG2_CH2_16BIT";
	public static final String EXG2_CH2_16BIT_ALT = "EXG2_CH2_16BIT_ALT";
	public static final String EXG2_CH2_16BIT_ALT2 = "EXG2_CH2_16BIT_ALT2";
	public static final String EXG2_CH2_24BIT = "EXG2_CH2_24BIT";
	public static final String EXG2_CH2_24BIT_ALT = "EXG2_CH2_24BIT_ALT";
	public static final String EXG2_CH2_24BIT_ALT2 = "EXG2_CH2_24BIT_ALT2";
	public static final String EXG2_STATUS = "EXG2_STATUS";
	public static final String EXG_CH1_24BIT_DEFAULT = "EXG_CH1_24BIT_DEFAULT";
	public static final String GQ_EXG_CH2_24BIT = "GQ_EXG_CH2_24BIT";
	public static final String HIGH_PASS_FILTER_CHANNEL = "HIGH_PASS_FILTER_CHANNEL";
	public static final String HIGH_PASS_FILTER_NAME = "HIGH_PASS_FILTER_NAME";
	public static final String LOW_PASS_FILTER_CHANNEL = "LOW_PASS_FILTER_CHANNEL";
	public static final String LOW_PASS_FILTER_NAME = "LOW_PASS_FILTER_NAME";
	public static final String PLATFORM_NAME_CONSENSYS = "TimeStamp";
	public static final String PLATFORM_NAME_GQ = "System_Timestamp";
	public static final String PPG_TO_HR = "PPGToHR";
	public static final String QUAT_MADGE_6DOF_W = "QUAT_MADGE_6DOF_W";
	public static final String QUAT_MADGE_6DOF_X = "QUAT_MADGE_6DOF_X";
	public static final String QUAT_MADGE_6DOF_Y = "QUAT_MADGE_6DOF_Y";
	public static final String QUAT_MADGE_6DOF_Z = "QUAT_MADGE_6DOF_Z";
	public static final String QUAT_MADGE_9DOF_W = "QUAT_MADGE_9DOF_W";
	public static final String QUAT_MADGE_9DOF_X = "QUAT_MADGE_9DOF_X";
	public static final String QUAT_MADGE_9DOF_Y = "QUAT_MADGE_9DOF_Y";
	public static final String QUAT_MADGE_9DOF_Z = "QUAT_MADGE_9DOF_Z";
	public static final String SINGLE_EXG_CH1_16BIT = "SINGLE_EXG_CH1_16BIT";
	public static final String SINGLE_EXG_CH1_24BIT = "SINGLE_EXG_CH1_24BIT";
	public static final String SINGLE_EXG_CH2_16BIT = "SINGLE_EXG_CH2_16BIT";
	public static final String SINGLE_EXG_CH2_24BIT = "SINGLE_EXG_CH2_24BIT";

	private ChannelLabels() {
	}
}
