package com.elvazo.sensors;

import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelGroup;

import java.io.Serializable;
import java.util.List;

/**
 * One packet source of a sensor: the channel group it reports and the details of its channels.
 */
public class SensorPacket implements Serializable {

	public ChannelGroup sensorInfo;
	public List<ChannelDetails> channels;

	public SensorPacket(ChannelGroup sensorInfo, List<ChannelDetails> channels) {
		this.sensorInfo = sensorInfo;
		this.channels = channels;
	}
}
