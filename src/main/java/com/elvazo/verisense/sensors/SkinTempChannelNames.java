/*
 * Display names of the object and ambient skin temperature channels.
 */
package com.elvazo.verisense.sensors;

public final class SkinTempChannelNames {
	public static String objectChannel = "SkinTemp_Object";
	public static String ambientChannel = "SkinTemp_Ambient";
}
