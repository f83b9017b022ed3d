package com.elvazo.driverUtilities;

import com.elvazo.driver.SensorCategory;

import java.io.Serializable;
import java.util.List;

/**
 * The channels a sensor reports together under one packet source id.
 */
public class ChannelGroup implements Serializable {

	public String sensorName;
	public SensorCategory category;
	public List<String> channelNames;

	public ChannelGroup(String sensorName, SensorCategory category, List<String> channelNames) {
		this.sensorName = sensorName;
		this.category = category;
		this.channelNames = channelNames;
	}
}
