package com.elvazo.chart;

import com.elvazo.driverUtilities.ChannelDetails;

/**
 * A channel of a device as the chart shows it: one trace, named after the device and channel.
 */
public class ConfigChannel {

	private final String deviceName;
	private final ChannelDetails details;

	public ConfigChannel(String deviceName, ChannelDetails details) {
		this.deviceName = deviceName;
		this.details = details;
	}

	/** The trace name of a device's channel. */
	public static String traceName(String deviceName, String channelName) {
		return deviceName + " " + channelName;
	}

	public String getChannelName() {
		return traceName(deviceName, details.objectClusterName);
	}

	public ChannelDetails getDetails() {
		return details;
	}
}
