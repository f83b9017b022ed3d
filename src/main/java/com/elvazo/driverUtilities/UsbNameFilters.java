package com.elvazo.driverUtilities;

/**
 * Upper-case parts of the USB product names that tell the kinds of dock apart (a name matches
 * when it contains one of them). The more specific names are checked first by the callers.
 */
public final class UsbNameFilters {
	public static final String[] BASE6_NAMES = { "SHIMMER BASE6" };
	public static final String[] BASE15_NAMES = { "SHIMMER BASE15" };
	public static final String[] BASIC_DOCK_A_NAMES = { "SHIMMER DOCK" };
	public static final String[] BASIC_DOCK_B_NAMES = { "SHIMMER DOCK B" };
	public static final String[] SPAN_SR1_3_0_NAMES = { "SHIMMER SPAN SR1.3.0" };
	public static final String[] SPAN_SR1_3_1_NAMES = { "SHIMMER SPAN SR1.3.1" };
	public static final String[] SHIMMER3R_NAMES = { "COMPOSITE DEVICE" };
	public static final String[] DFU_NAMES = { "DFU IN HS MODE" };
}
