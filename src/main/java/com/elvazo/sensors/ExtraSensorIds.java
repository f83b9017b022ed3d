package com.elvazo.sensors;

/**
 * Channel names of the sensors on expansion boards.
 */
public final class ExtraSensorIds {

	/** Skin resistance in kOhm. */
	public static final String GSR = "GSR_Skin_Resistance";
	/** The same channel under the name some firmware versions give it. */
	public static final String GSR_ALTERNATE = "GSR";

	/** Skin conductance in uS. */
	public static final String GSR_CONDUCTANCE = "GSR_Conductance";
	/** The GSR channels whose range the configuration tree shows: resistance and conductance. */
	public static final String CHANNEL_ID = GsrIds.GSR_CHANNEL;
	public static final String ALT_CHANNEL_ID = GsrIds.GSR_CONDUCTANCE_CHANNEL;

	private ExtraSensorIds() {
	}
}
