package com.elvazo.driver;

import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The data a device reports at one time: the samples of its channels, keyed by channel name, and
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
	public ListMultimap<String, ChannelSample> channelData = ArrayListMultimap.create();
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
	public void addValue(ChannelDetails channel, double value) {
		channelData.put(channel.objectClusterName, new ChannelSample(timestamp, value));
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
}
