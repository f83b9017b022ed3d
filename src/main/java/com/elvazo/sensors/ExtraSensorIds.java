package com.elvazo.sensors;

/**
 * Channel names of the GSR sensor, which a firmware version may label in one of two ways.
 */
public final class ExtraSensorIds {
	public static final String GSR = "GSR";
	public static final String GSR_ALTERNATE = "GSR_Skin_Resistance";
}
