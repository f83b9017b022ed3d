package com.elvazo.sensors;

import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import java.util.Arrays;

/** The timestamp channels of streamed and of SD-logged data. */
public final class TimestampChannels {

	public static final ChannelDetails CHANNEL_DETAILS_SYSTEM_TIMESTAMP = new ChannelDetails("System_Timestamp",
			"System Timestamp", "System_Timestamp", "ms", Arrays.asList(CalibrationType.CAL));
	public static final ChannelDetails CHANNEL_DETAILS_REALTIME_CALCULATED = new ChannelDetails("RealTimeSync",
			"Real Time", "RealTimeSync", "ms", Arrays.asList(CalibrationType.CAL));
	/** An SD log's time by the device's real-time clock: its timestamp plus the header's RTC difference (ticks uncalibrated). */
	public static final ChannelDetails CHANNEL_DETAILS_REAL_TIME_CLOCK = new ChannelDetails("Real_Time_Clock",
			"Real Time Clock", "Real_Time_Clock", "ms", Arrays.asList(CalibrationType.CAL, CalibrationType.UNCAL));

	private TimestampChannels() {
	}
}
