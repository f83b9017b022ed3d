package com.elvazo.consensys.common;

/**
 * Keys of the status icons shown for sessions and devices (sync, real-time clock, streaming,
 * configuration and report state).
 */
public enum IconKey {
	NONE_RTC,
	ALL_RTC,
	AT_LEAST_ONE_RTC,
	SYNC_SESSION_ENTER,
	SYNC_SESSION_EXIT,
	SYNC_SESSION_SOME,
	SYNC_DEVICE_YES,
	SYNC_DEVICE_NO,
	SYNC_DEVICE_MAYBE,
	STREAMING_ENTER,
	STREAMING_EXIT,
	STREAMING_WITH_VID_ENTER,
	STREAMING_WITH_VID_EXIT,
	CONFIGURE_GREY_LARGE,
	CONFIGURE_GREY_LARGE_WARNING,
	CONFIGURE_ORANGE_LARGE,
	REPORT_GREY,
	REPORT_ORANGE,
	NOT_AVAILABLE,
	WARNING_RED;
}
