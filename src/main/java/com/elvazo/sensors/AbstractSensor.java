package com.elvazo.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelGroup;
import com.elvazo.driverUtilities.SensorInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sensor of a device. It names its channel groups by packet source id and its channels by
 * name; the device registers which packet sources it reads over each connection, links them to
 * their channels and then hands each packet source to processData.
 * A sensor of a chip (SensorChip) instead registers its sensors by id with their enabled bits and
 * its channels (registerChannels), turns the chip's bytes into values in convertData and keeps
 * its settings in the device's configuration bytes (readConfig, writeConfig).
 */
public abstract class AbstractSensor implements Serializable {

	public SensorType sensorType;
	public SensorChip sensorChip;
	/** The chip's sensors by id. */
	protected Map<Integer, SensorInfo> sensorMap = new LinkedHashMap<Integer, SensorInfo>();
	/** Values kept between conversions. */
	protected Map bufferMap = new HashMap();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	protected ShimmerDevice device;
	protected Map<Integer, ChannelGroup> channelsById = new LinkedHashMap<Integer, ChannelGroup>();
	protected Map<String, ChannelDetails> channelsByName = new LinkedHashMap<String, ChannelDetails>();
	private final Map<ConnectionType, Map<Integer, Boolean>> packetSources = new LinkedHashMap<ConnectionType, Map<Integer, Boolean>>();
	private final Map<ConnectionType, List<SensorPacket>> sensorPackets = new LinkedHashMap<ConnectionType, List<SensorPacket>>();

	public AbstractSensor(SensorType sensorType, ShimmerDevice device) {
		this.sensorType = sensorType;
		this.device = device;
	}

	public AbstractSensor(SensorChip sensorChip, ShimmerDevice device) {
		this.sensorChip = sensorChip;
		this.device = device;
	}

	public void initialize() {
		initChannels();
		initSensorGroups();
	}

	protected void registerChannels(Map sensorsById, Map channelsByName) {
		this.sensorMap = sensorsById;
		this.channelsByName = channelsByName;
	}

	/** Whether the device's enabled-sensor bits have the logging bit of the sensor. */
	public boolean isSensorEnabled(int sensorId) {
		SensorInfo info = sensorMap.get(sensorId);
		return info != null && (device.enabledSensors & info.sdBitmap) != 0;
	}

	public void clearBuffer() {
		bufferMap.clear();
	}

	public void initSensorGroups() {
	}

	/** Turns the chip's bytes into the packet's values; here, the raw values only. */
	public DataPacket convertData(SensorParser parser, byte[] data, ConnectionType connectionType, DataPacket newData,
			boolean isUncal, double samplingRate) {
		return parser.parse(data, newData);
	}

	public void readConfig(ShimmerDevice parent, byte[] config, ConnectionType connectionType) {
	}

	public void writeConfig(ShimmerDevice parent, byte[] config, ConnectionType connectionType) {
	}

	public Object getProperty(Integer sensorId, String propertyName) {
		return getDefaultProperty(sensorId, propertyName);
	}

	public Object setProperty(Integer sensorId, String propertyName, Object property) {
		return setDefaultProperty(sensorId, propertyName, property);
	}

	protected Object getDefaultProperty(Integer sensorId, String propertyName) {
		return properties.get(propertyName);
	}

	protected Object setDefaultProperty(Integer sensorId, String propertyName, Object property) {
		properties.put(propertyName, property);
		return property;
	}

	public void setRanges(LinkedHashMap ranges) {
	}

	public LinkedHashMap getRanges() {
		return null;
	}

	public boolean isSupported(String propertyName) {
		return false;
	}

	public boolean setExtra(int extraId, Object extraValue, ConnectionType connectionType) {
		return false;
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
