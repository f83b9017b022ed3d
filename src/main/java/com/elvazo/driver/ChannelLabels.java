package com.elvazo.driver;

/**
 * Names of the channels in the data packets.
 */
public final class ChannelLabels {

	/** The device's own clock, in ms. */
	public static final String TIMESTAMP = "Timestamp";
	/** The PC clock when the packet was received, in ms. */
	public static final String SYSTEM_TIMESTAMP = "System_Timestamp";
	/** The local clock of the PC, in ms. */
	public static final String LOCAL_TIMESTAMP = "Local_Timestamp";
	/** The sample time accumulated by the span timers. */
	public static final String ACCUMULATED_TIME = "Accumulated_Time";
	public static final String MAG_X = "Mag_X";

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

	private ChannelLabels() {
	}
}
