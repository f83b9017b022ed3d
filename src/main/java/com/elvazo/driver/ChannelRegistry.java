package com.elvazo.driver;

import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** The channels known by label that are not a sensor's: the span's spectrum channel. */
public final class ChannelRegistry {

	public static final Map<String, ChannelDetails> channelMap = new LinkedHashMap<String, ChannelDetails>();

	static {
		channelMap.put(ChannelLabels.SPAN_CHANNEL, new ChannelDetails(ChannelLabels.SPAN_CHANNEL, "Span", "no_units", Arrays.asList(CalibrationType.CAL)));
	}

	private ChannelRegistry() {
	}
}
