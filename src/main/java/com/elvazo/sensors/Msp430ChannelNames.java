package com.elvazo.sensors;

/**
 * Names of the MSP430 ADC channels, as the display mapping reads them.
 */
public final class Msp430ChannelNames {
	public static final String EXT_A15 = "EXT_A15";
	public static final String EXT_A6 = "EXT_A6";
	public static final String EXT_A7 = "EXT_A7";
	public static final String INT_A1 = "INT_A1";
	public static final String INT_A12 = "INT_A12";
	public static final String INT_A13 = "INT_A13";
	public static final String INT_A14 = "INT_A14";

	private Msp430ChannelNames() {
	}
}
