package com.elvazo.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sensor of a device. It names its channel groups by packet source id and its channels by
 * name; the device registers which packet sources it reads over each connection, links them to
 * their channels and then hands each packet source to processData.
 */
public abstract class AbstractSensor implements Serializable {

	public SensorType sensorType;
	protected ShimmerDevice device;
	protected Map<Integer, ChannelGroup> channelsById = new LinkedHashMap<Integer, ChannelGroup>();
	protected Map<String, ChannelDetails> channelsByName = new LinkedHashMap<String, ChannelDetails>();
	private final Map<ConnectionType, Map<Integer, Boolean>> packetSources = new LinkedHashMap<ConnectionType, Map<Integer, Boolean>>();
	private final Map<ConnectionType, List<SensorPacket>> sensorPackets = new LinkedHashMap<ConnectionType, List<SensorPacket>>();

	public AbstractSensor(SensorType sensorType, ShimmerDevice device) {
		this.sensorType = sensorType;
		this.device = device;
	}

	/** Hook: the sensor gives its channel maps to setChannelMaps. */
	public void setupChannels() {
	}

	public void initChannels() {
		setupChannels();
	}

	protected void setChannelMaps(Map channelsById, Map channelsByName) {
		this.channelsById = channelsById;
		this.channelsByName = channelsByName;
	}

	/** The sensor's channels by name. */
	public Map<String, ChannelDetails> getChannels() {
		return Collections.unmodifiableMap(channelsByName);
	}

	/** Registers a packet source id the sensor reads over the connection. */
	public void addPacketSource(ConnectionType connectionType, boolean enabled, int sourceId) {
		Map<Integer, Boolean> sources = packetSources.get(connectionType);
		if (sources == null) {
			packetSources.put(connectionType, sources = new LinkedHashMap<Integer, Boolean>());
		}
		sources.put(sourceId, enabled);
	}

	public void setSensorEnabled(ConnectionType connectionType, boolean enabled, int sourceId) {
		addPacketSource(connectionType, enabled, sourceId);
	}

	/**
	 * Builds, for each connection, the sensor packets of the enabled packet sources that the
	 * sensor has a channel group for.
	 */
	public void linkSensorPackets() {
		sensorPackets.clear();
		for (Map.Entry<ConnectionType, Map<Integer, Boolean>> sources : packetSources.entrySet()) {
			List<SensorPacket> packets = new ArrayList<SensorPacket>();
			for (Map.Entry<Integer, Boolean> source : sources.getValue().entrySet()) {
				ChannelGroup group = channelsById.get(source.getKey());
				if (group != null && source.getValue()) {
					List<ChannelDetails> channels = new ArrayList<ChannelDetails>();
					for (String name : group.channelNames) {
						if (channelsByName.containsKey(name)) {
							channels.add(channelsByName.get(name));
						}
					}
					packets.add(new SensorPacket(group, channels));
				}
			}
			sensorPackets.put(sources.getKey(), packets);
		}
	}

	public List<SensorPacket> getSensorPackets(ConnectionType connectionType) {
		List<SensorPacket> packets = sensorPackets.get(connectionType);
		return packets == null ? Collections.<SensorPacket>emptyList() : packets;
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onReset() {
	}

	/** Adds the sensor's values to the packet; returns the packet, or null to drop it. */
	public DataPacket processData(SensorPacket sensorPacket, byte[] newBytes, ConnectionType connectionType,
			DataPacket dataPacket, boolean millis, double newTimeStamp) {
		return dataPacket;
	}

	public void handlePacket(ShimmerDevice shimmerDevice, byte[] newBytes, ConnectionType connectionType) {
	}

	public void handleResponse(ShimmerDevice shimmerDevice, byte[] newBytes, ConnectionType connectionType) {
	}

	public Object readValue(Integer chanId, String name) {
		return null;
	}

	public Object readValue(Integer chanId, String name, Object obj) {
		return null;
	}

	public void setRate(double fs) {
	}

	public boolean setEnabled(int chanId, boolean enabled) {
		return false;
	}

	public boolean hasChannel(String channel) {
		return channelsByName.containsKey(channel);
	}

	public boolean writeValue(int chan, Object value, ConnectionType conType) {
		return false;
	}

	public LinkedHashMap getChannelMap() {
		return new LinkedHashMap(channelsByName);
	}

	public void setChannelMap(LinkedHashMap channelMap) {
		this.channelsByName = channelMap;
	}
}
