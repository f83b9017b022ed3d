/*
 * Holds the display label of the frame-number channel group.
 */
package com.elvazo.managers.video;

public final class FrameNumberLabel {
    public static String frameNumberLabel = "Frame Number";
}
