/*
 * Display names of the red and IR PPG channels.
 */
package com.elvazo.verisense.sensors;

public final class PpgChannelNames {
	public static String redChannel = "PPG_Red";	
	public static String irChannel = "PPG_IR";
}
