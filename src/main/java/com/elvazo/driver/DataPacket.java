package com.elvazo.driver;

import com.elvazo.driverUtilities.ChannelDetails;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data a device reports at one time: the samples of its channels, keyed by channel name, and
 * the time of the packet on the system clock (timestamp, ms) and on the local clock (localClock,
 * s; 0 when not set).
 */
public class DataPacket implements Serializable {

	public String deviceName;
	public double timestamp;
	public double localClock;
	public boolean valid;
	public ListMultimap<String, ChannelSample> channelData = ArrayListMultimap.create();
	/** A packet of fixed channels: their values, units and names by position. */
	public double[] data = new double[0];
	public String[] units = new String[0];
	public String[] channelNames = new String[0];

	public DataPacket() {
	}

	public DataPacket(String deviceName) {
		this.deviceName = deviceName;
	}

	/** Adds a sample of the channel, taken at the packet's timestamp. */
	public void addValue(ChannelDetails channel, double value) {
		channelData.put(channel.objectClusterName, new ChannelSample(timestamp, value));
	}

	/** Marks the packet as holding a complete reading. */
	public void commit() {
		valid = true;
	}

	public boolean isValid() {
		return valid;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public double getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(double timestamp) {
		this.timestamp = timestamp;
	}

	public List<String> getChannelNames() {
		return new ArrayList<String>(channelData.keySet());
	}

	/** The samples of the channel, oldest first. */
	public List<ChannelSample> getSamples(String channelName) {
		return channelData.get(channelName);
	}

	/** Makes room for count channels by position. */
	public void allocateChannels(int count) {
		data = new double[count];
		units = new String[count];
		channelNames = new String[count];
	}

	public void setSensorName(String name) {
		this.deviceName = name;
	}

	/** Adds a sample of the named channel, taken at the packet's timestamp. */
	public void addData(String channelName, String calibrationType, String unit, double value) {
		channelData.put(channelName, new ChannelSample(timestamp, value));
	}
}
