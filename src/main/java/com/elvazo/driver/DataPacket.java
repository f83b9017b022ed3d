package com.elvazo.driver;

import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.state.DeviceState;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The data a device reports at one time: the samples of its channels, keyed by channel name in the
 * order the channels were added, each in a format (calibrated or raw), and
 * the time of the packet on the system clock (timestamp, ms) and on the local clock (localClock,
 * s; 0 when not set).
 */
public class DataPacket implements Serializable {

	public String deviceName;
	public String deviceId;
	public int packetType;
	public double timestamp;
	public double localClock;
	public boolean valid;
	/** The state of the device when the packet was made; null when not known. */
	public DeviceState state;
	public ListMultimap<String, ChannelSample> channelData = MultimapBuilder.linkedHashKeys().arrayListValues().build();
	/** A decoded packet's channels in packet order, with their values and units both calibrated and raw. */
	public String[] channelNames = new String[0];
	public String[] calibratedUnits = new String[0];
	public String[] uncalibratedUnits = new String[0];
	/** The flag byte an SD log writes before each packet (firmware 15), or 0. */
	public int streamFlags;
	/**
	 * The channels as parallel arrays (name, unit, source, calibrated and uncalibrated value), for
	 * writers that append whole channels.
	 */
	public String[] names = new String[0];
	public String[] units = new String[0];
	public String[] sources = new String[0];
	public double[] calibratedData = new double[0];
	public double[] uncalibratedData = new double[0];
	/** Channels added through addData. */
	public int channelCount;

	public DataPacket() {
	}

	public DataPacket(String deviceName) {
		this.deviceName = deviceName;
	}

	public DataPacket(String deviceName, String deviceId) {
		this(deviceName);
		this.deviceId = deviceId;
	}

	/** Adds a sample of the channel, taken at the packet's timestamp. */
	/** Adds a calibrated sample of the channel, taken at the packet's timestamp. */
	public void addValue(ChannelDetails channel, double value) {
		addValue(channel, value, CalibrationType.CAL);
	}

	public void addValue(ChannelDetails channel, double value, CalibrationType format) {
		channelData.put(channel.objectClusterName, new ChannelSample(timestamp, value, format.toString()));
	}

	/**
	 * Sets the calibrated value of the channel at position index among the packet's channels.
	 * Samples are kept by channel name, so the channel's own entry is set.
	 */
	public void setValue(ChannelDetails channel, double value, int index) {
		ChannelSample sample = findSample(channelData.get(channel.objectClusterName), CalibrationType.CAL.toString());
		if (sample == null) {
			addValue(channel, value);
		} else {
			sample.value = value;
		}
	}

	/** The channel's value in the format given; NaN when the packet has none. */
	public double getValue(ChannelDetails channel, CalibrationType format) {
		ChannelSample sample = findSample(channelData.get(channel.objectClusterName), format.toString());
		return sample == null ? Double.NaN : sample.value;
	}

	/** The number of channels in the packet. */
	/** The calibrated value of the channel. */
	public double getValue(ChannelDetails channel) {
		return getValue(channel, CalibrationType.CAL);
	}

	public int getChannelCount() {
		return channelData.keySet().size();
	}

	/** Ends the current channel's values: entries are kept by channel name, so nothing moves. */
	public void advance() {
	}

	/** Adds a sample of the named channel in the calibration given. */
	public void addData(String channelName, CalibrationType calibrationType, String unit, double value) {
		channelData.put(channelName, new ChannelSample(timestamp, value, calibrationType.toString()));
	}

	/** Moves on to the next channel after an addData. */
	public void incrementIndex() {
		channelCount++;
	}

	/** The latest value of the channel in the calibration (CalibrationType name); NaN when absent. */
	public double getValue(String channelName, String format) {
		List<ChannelSample> samples = channelData.get(channelName);
		for (int i = samples.size() - 1; i >= 0; i--) {
			if (samples.get(i).format.equals(format)) {
				return samples.get(i).value;
			}
		}
		return Double.NaN;
	}

	/** The first of the samples in the calibration (CalibrationType name); null when none. */
	public static ChannelSample findSample(Collection<ChannelSample> samples, String format) {
		if (samples != null) {
			for (ChannelSample sample : samples) {
				if (sample.format.equals(format)) {
					return sample;
				}
			}
		}
		return null;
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

	/** Makes room for count channels in the parallel arrays. */
	public void allocateChannels(int count) {
		names = new String[count];
		units = new String[count];
		sources = new String[count];
		calibratedData = new double[count];
		uncalibratedData = new double[count];
	}

	public void setSensorName(String name) {
		this.deviceName = name;
	}

	/** Adds a calibrated sample of the named channel, without a unit. */
	public void addValue(String channelName, double value) {
		addData(channelName, CalibrationType.CAL, "", value);
	}

	public void setPacketType(int packetType) {
		this.packetType = packetType;
	}

	/** Sets the local clock from milliseconds. */
	public void setLocalTime(long ms) {
		this.localClock = ms / 1000.0;
	}

	public String macAddress;

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/** Adds a value of the channel at the packet's timestamp. */
	public void addData(String channelName, double value) {
		channelData.put(channelName, new ChannelSample(timestamp, value));
	}

	/** Adds a value of the channel, in the given format and unit, at the packet's timestamp. */
	public void addChannelData(String channelName, String format, String unit, double value) {
		channelData.put(channelName, new ChannelSample(timestamp, value, format));
	}
}
