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

	private TimestampChannels() {
	}
}
