/*
 * Holds shared, mutable encoding defaults. VideoRecorder copies them into its own fields when it
 * is constructed, so a change here affects only recorders built afterwards.
 */
package com.elvazo.video.recording;

public final class RecordingSettings {
    public static String videoCrf = "23";
    public static String audioCrf = "0";
    public static int videoBitrate = 2500000;
    public static String videoTune = "film";
    public static int videoCodec = 28;
    public static int audioCodec = 86018;
    public static int audioBitrate = 192000;
    public static float sampleRate = 44100.0F;
    public static int audioChannels = 1;
    public static int sampleSizeBits = 16;
    public static int qualityLevel = 16;
    public static String videoPreset = "ultrafast";
}
