/*
 * Integer codes for single- or multi-device grouping; values hands out a copy of the array.
 */
package com.elvazo.progress;

public final class ProgressMode {
    public static final int SINGLE_DEVICE = 1;
    public static final int MULTI_DEVICE = 2;

    private static final int[] MODES = new int[]{ProgressMode.SINGLE_DEVICE, ProgressMode.MULTI_DEVICE};

    public static int[] values() {
        return MODES.clone();
    }
}
