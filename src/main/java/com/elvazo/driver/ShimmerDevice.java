package com.elvazo.driver;

import com.elvazo.advance.PacketListener;
import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmPlugin;
import com.elvazo.algorithms.ecgtohr.DefaultAlgorithmRegistrar;
import com.elvazo.algorithms.gsr.GsrMetricsInstaller;
import com.elvazo.algorithms.ppg.PpgAlgorithmRegistrar;
import com.elvazo.algorithms.timesync.TimeSyncAlgorithmFactory;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.sensors.AbstractSensor;
import com.elvazo.sensors.SensorPacket;
import com.elvazo.sensors.SensorType;
import com.elvazo.state.DeviceState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Base of every device: its identity, connection state, settings and sensors. initConfig builds
 * the sensors (initSensors); initSensorMap collects their channels and linkSensorsAndData links
 * the packet sources registered for each connection to those channels. processData then turns
 * the bytes read over a connection into a data packet, sensor by sensor, and handleData passes
 * the packet on.
 */
public abstract class ShimmerDevice extends ShimmerDriver implements Serializable {

	/** Message id of a data packet sent to the drivers waiting for this device's data. */
	public static final int MSG_ID_DATA_PACKET = 2;

	public static boolean advancedFeaturesEnabled = false;

	public String id;
	public String deviceName = getClass().getSimpleName();
	public String displayName;
	public String friendlyName;
	public String uniqueId;
	public String macAddress;
	public String macId;
	public String sessionName;
	public String description;
	public DeviceState state = DeviceState.DISCONNECTED;
	public DevicePacket devicePacket = new DevicePacket();
	public DaughterCardId daughterCardId = new DaughterCardId();
	public ConnectionType connectionType;
	public List<String> channelSet;
	/** Sensors by SensorType. */
	protected LinkedHashMap sensorMap = new LinkedHashMap();
	protected LinkedHashMap<String, ChannelDetails> channelMap = new LinkedHashMap<String, ChannelDetails>();
	/** Whether starting the device also starts its streaming. */
	protected boolean autoStart = true;
	public boolean streaming;
	protected boolean continuousSampling;
	protected double samplingRate;
	protected int bufferSize = 1;
	protected PacketListener listener;
	/** The algorithm families every device offers; each adds the algorithms that suit the device. */
	private static final AlgorithmPlugin[] algorithmPlugins = {new DefaultAlgorithmRegistrar(),
			new PpgAlgorithmRegistrar(), new GsrMetricsInstaller(), new TimeSyncAlgorithmFactory()};
	/** Algorithms by output name, run in this order on each packet while enabled. */
	protected LinkedHashMap<String, Algorithm> algorithms = new LinkedHashMap<String, Algorithm>();
	protected LinkedHashMap<String, Object> configValues = new LinkedHashMap<String, Object>();

	public void initConfig() {
		initSensors();
		initializeAlgorithms();
	}

	/** Rebuilds the algorithms from the plugins for the device's version and daughter card. */
	public void initializeAlgorithms() {
		algorithms.clear();
		for (AlgorithmPlugin plugin : algorithmPlugins) {
			plugin.addAlgorithms(this, connectionType);
		}
	}

	public void addAlgorithm(Algorithm algorithm) {
		if (!algorithm.hasDevice()) {
			algorithm.setDevice(this);
		}
		algorithms.put(algorithm.getOutputName(), algorithm);
	}

	public Algorithm getAlgorithm(String name) {
		return algorithms.get(name);
	}

	/** Enables or disables the algorithm of that name, if the device has it. */
	public void setAlgorithmEnabled(String name, boolean enabled) {
		Algorithm algorithm = algorithms.get(name);
		if (algorithm != null) {
			algorithm.setEnabled(enabled);
		}
	}

	/** The device that handles the connection: a device handles all of its connections itself. */
	public ShimmerDevice getDevice(ConnectionType connectionType) {
		return this;
	}

	public Object getConfigValue(String label) {
		return configValues.get(label);
	}

	public void setConfigValue(String group, String label, Object value) {
		configValues.put(label, value);
	}

	/** Hook: builds the sensor map. */
	public void initSensors() {
	}

	public void addSensor(SensorType sensorType, AbstractSensor sensor) {
		sensorMap.put(sensorType, sensor);
	}

	public AbstractSensor getSensor(SensorType sensorType) {
		return (AbstractSensor) sensorMap.get(sensorType);
	}

	/** Collects the channels of all sensors into the channel map. */
	public void initSensorMap() {
		channelMap.clear();
		for (Object sensor : sensorMap.values()) {
			if (sensor instanceof AbstractSensor) {
				channelMap.putAll(((AbstractSensor) sensor).getChannels());
			}
		}
	}

	/** Links each sensor's registered packet sources to their channels. */
	public void linkSensorsAndData() {
		for (Object sensor : sensorMap.values()) {
			if (sensor instanceof AbstractSensor) {
				((AbstractSensor) sensor).linkSensorPackets();
			}
		}
	}

	/** Keeps in the channel map only the channels named. */
	public void applyChannels(List<String> channelNames) {
		channelMap.keySet().retainAll(channelNames);
	}

	public void setChannels(List<String> channelSet) {
		this.channelSet = channelSet;
	}

	public LinkedHashMap<String, ChannelDetails> getChannelMap() {
		return channelMap;
	}

	/**
	 * Builds the data packet of the bytes read over the connection at the time given: each
	 * sensor adds the values of its packet sources. A sensor returning null drops the packet.
	 */
	public DataPacket processData(byte[] newBytes, ConnectionType connectionType, boolean millis, double newTimeStamp) {
		DataPacket dataPacket = new DataPacket(deviceName);
		dataPacket.timestamp = newTimeStamp;
		for (Object value : sensorMap.values()) {
			if (value instanceof AbstractSensor) {
				AbstractSensor sensor = (AbstractSensor) value;
				for (SensorPacket sensorPacket : sensor.getSensorPackets(connectionType)) {
					dataPacket = sensor.processData(sensorPacket, newBytes, connectionType, dataPacket, millis, newTimeStamp);
					if (dataPacket == null) {
						return null;
					}
				}
			}
		}
		for (Algorithm algorithm : algorithms.values()) {
			if (algorithm.isEnabled()) {
				if (!algorithm.initialized) {
					algorithm.initialize();
				}
				algorithm.computeResult(dataPacket);
			}
		}
		return dataPacket;
	}

	/** Passes a data packet to the drivers waiting for this device's data. */
	protected void handleData(DataPacket dataPacket) {
		sendCallBackMsg(MSG_ID_DATA_PACKET, dataPacket);
	}

	/** Moves to the state; false when the device is in it already. */
	public boolean changeState(DeviceState newState) {
		if (state == newState) {
			return false;
		}
		state = newState;
		return true;
	}

	public void connect() {
		changeState(DeviceState.CONNECTED);
	}

	public void disconnect() {
		stopDevice();
		changeState(DeviceState.DISCONNECTED);
	}

	public void startDevice() {
		connect();
		if (autoStart) {
			startStreaming();
		}
	}

	public void stopDevice() {
		stopStreaming();
	}

	public void startStreaming() {
		for (Object sensor : sensorMap.values()) {
			if (sensor instanceof AbstractSensor) {
				((AbstractSensor) sensor).onStart();
			}
		}
		streaming = true;
	}

	public void stopStreaming() {
		if (streaming) {
			streaming = false;
			for (Object sensor : sensorMap.values()) {
				if (sensor instanceof AbstractSensor) {
					((AbstractSensor) sensor).onStop();
				}
			}
		}
	}

	public boolean isStreaming() {
		return streaming;
	}

	public boolean isConnected() {
		return state == DeviceState.CONNECTED || state == DeviceState.STREAMING || state == DeviceState.CONFIGURING;
	}

	public void setSamplingRate(double samplingRate) {
		applySamplingRate(samplingRate);
	}

	public void applySamplingRate(double samplingRate) {
		this.samplingRate = samplingRate;
		for (Algorithm algorithm : algorithms.values()) {
			algorithm.setSamplingRate(samplingRate);
		}
	}

	public double getSamplingRate() {
		return samplingRate;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/** The listener the device hands its decoded packets to. */
	public void setListener(PacketListener listener) {
		this.listener = listener;
	}

	/** One rate serves every connection. */
	public double getSamplingRate(ConnectionType connectionType) {
		return samplingRate;
	}

	public void setConnectionType(ConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	public void setDevicePacket(DevicePacket devicePacket) {
		this.devicePacket = devicePacket;
	}

	public void setContinuousSampling(boolean continuousSampling) {
		this.continuousSampling = continuousSampling;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void sendBytes(byte[] bytes, ConnectionType connectionType) {
	}

	public byte[] readBytes(boolean blocking, ConnectionType connectionType) {
		return null;
	}

	public void releaseResources() {
	}

	/** A copy of the device made by serialising it; null when that fails. */
	public ShimmerDevice deepCopy() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new ObjectOutputStream(bytes).writeObject(this);
			return (ShimmerDevice) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
