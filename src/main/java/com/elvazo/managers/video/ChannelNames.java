/*
 * Holds the string keys of the frame-number and frame-timestamp channels.
 */
package com.elvazo.managers.video;

public final class ChannelNames {
    public static String frameNumberKey = "Frame_Number";
    public static String frameTimestampKey = "Frame_Timestamp";
}
