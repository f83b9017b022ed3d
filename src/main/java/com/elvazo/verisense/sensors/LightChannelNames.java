/*
 * Display names of the eight light channels, used as channel keys and as the channel names listed
 * in the light sensor's info.
 */
package com.elvazo.verisense.sensors;

public final class LightChannelNames {
	public static String redChannel = "Light_Red";
	public static String visibleChannel = "Light_Visible";
	public static String blueChannel = "Light_Blue";
	public static String greenChannel = "Light_Green";
	public static String irChannel = "Light_IR";
	public static String clearChannel = "Light_Clear";
	public static String luxChannel = "Light_Lux";
	public static String cctChannel = "Light_CCT";
}
