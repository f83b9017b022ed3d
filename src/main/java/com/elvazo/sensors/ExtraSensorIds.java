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

	private ExtraSensorIds() {
	}
}
