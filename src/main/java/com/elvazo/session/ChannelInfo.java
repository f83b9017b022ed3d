package com.elvazo.session;

import java.util.TreeMap;

/** A channel of a device: its display name, the database column holding it, and its settings. */
public class ChannelInfo {

	public final String channelName;
	public final String columnName;
	public final TreeMap<ChannelPropertyKey, ChannelProperty> properties;
	/** The channel's calibration (CalibrationParameters) when it was read from a live device; null otherwise. */
	public Object calibration;

	public ChannelInfo(String channelName, String columnName) {
		this(channelName, columnName, null);
	}

	public ChannelInfo(String channelName, String columnName, TreeMap<ChannelPropertyKey, ChannelProperty> properties) {
		this.channelName = channelName;
		this.columnName = columnName;
		this.properties = properties;
	}
}
