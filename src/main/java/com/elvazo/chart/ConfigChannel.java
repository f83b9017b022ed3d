package com.elvazo.chart;

import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;

/**
 * A channel of a device as the chart shows it: one trace, named after the device and channel.
 */
public class ConfigChannel {

	private final String deviceName;
	private final ChannelDetails details;
	/** The trace's RGB colour. */
	public int[] color = {255, 0, 0};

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

	public String getDeviceName() {
		return deviceName;
	}

	/** The device, the channel and the calibration drawn: the names of a trace. */
	public String[] getChannelNames() {
		return new String[] {deviceName, details.objectClusterName, CalibrationType.CAL.toString()};
	}

	public ChannelDetails getDetails() {
		return details;
	}

	/** True when the channel is listed under its alternative name. */
	public boolean alternateName;

	public ConfigChannel(String deviceName, ChannelDetails details, boolean alternateName) {
		this(deviceName, details);
		this.alternateName = alternateName;
	}
}
