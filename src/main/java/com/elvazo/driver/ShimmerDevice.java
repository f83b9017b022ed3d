package com.elvazo.driver;

import com.elvazo.advance.PacketListener;
import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmPlugin;
import com.elvazo.algorithms.ecgtohr.DefaultAlgorithmRegistrar;
import com.elvazo.algorithms.gsr.GsrMetricsInstaller;
import com.elvazo.algorithms.ppg.PpgAlgorithmRegistrar;
import com.elvazo.algorithms.timesync.TimeSyncAlgorithmFactory;
import com.elvazo.comms.wiredProtocol.ProtocolCommand;
import com.elvazo.comms.wiredProtocol.UartProperty;
import com.elvazo.driver.decoding.DefaultDecoder;
import com.elvazo.driver.calibration.CalibrationParameters;
import com.elvazo.driver.calibration.CalibrationSource;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.StorageStatus;
import com.elvazo.driverUtilities.SdCardSpace;
import com.elvazo.driverUtilities.SensorSettings;
import com.elvazo.driverUtilities.ShimmerBattStatusDetails;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.sensors.AbstractSensor;
import com.elvazo.sensors.SensorModule;
import com.elvazo.sensors.SensorPacket;
import com.elvazo.sensors.SensorType;
import com.elvazo.state.DeviceState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.vecmath.Vector3d;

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
	public String macId = "";
	public String sessionName = "";
	public String description;
	public String deviceTypeName;
	public String hardwareName;
	/** The name with spaces made underscores. */
	public String safeName;
	/** Set when streaming was asked for and the device has not yet reported that it streams. */
	public boolean startPending;
	/** Whether the device plays recorded data back rather than a live source. */
	public boolean playbackDevice;
	public boolean muted;
	/** Where the device is docked, its hardware and board, its configuration file and connection status. */
	public String dockId = "";
	public int hardwareVersion = -1;
	public int boardId = -1;
	public String configFile = "";
	public String connectionStatus = "";
	public DeviceState state = DeviceState.DISCONNECTED;
	public DevicePacket devicePacket = new DevicePacket();
	public DaughterCardId daughterCardId = new DaughterCardId();
	public ConnectionType connectionType;
	public List<String> channelSet;
	/** The enabled-sensor bits of the device's configuration. */
	public long enabledSensors;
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

	/** The device's slot in its dock; its docked, identified, connected and busy flags. */
	public int slotNumber = -1;
	public boolean docked;
	public boolean uartDocked;
	public boolean identified;
	public boolean idRead;
	public boolean connected;
	public boolean busy;
	public boolean active;
	public boolean mounted;
	public boolean resetting;
	public boolean setupAttempted;
	public boolean setupSuccessful;
	public boolean refreshNeeded;
	public boolean actionComplete;
	public DeviceKind deviceKind;
	public String deviceMac = "";
	public String statusText = "";
	public String errorText = "";
	/** What the dock read of the device: firmware, battery, clock, configuration, calibration and SD card. */
	public byte[] firmwareVersion;
	public boolean firmwareRead;
	public int appVersionMajor;
	public int appVersionMinor;
	public String appVersionInfo = "";
	public float hardwareRevision;
	public ShimmerBattStatusDetails battStatusDetails;
	public int batteryLevel;
	public double batteryVoltage;
	public int batteryState;
	public double batteryTemp;
	public int dataCount;
	public long realTimeClock;
	public boolean rtcConfigured;
	public String rtcDateString = "";
	public long configTime;
	public long initialRtcTime;
	public byte[] configBytes;
	public boolean configRead;
	/** Until its settings are read: a plain configuration of the buffer size that needs no SD card. */
	public DeviceConfigBase deviceConfig = new DeviceConfigBase() {
		@Override
		public int computeLength() {
			return bufferSize;
		}
	};
	public int maxBlockSize = 128;
	public SensorSettings sensorSettings;
	public boolean sensorSettingsRead;
	public boolean btVersionRead;
	public String calibrationKey = "";
	public byte[] calibrationDump;
	public TreeMap calibrationMaps = new TreeMap();
	public SdCardSpace sdCardSpace = new SdCardSpace();
	public boolean sdCardWriteProtected;
	public boolean sdCardError;
	public List sensors = new ArrayList();
	/** Configuration properties written over the dock's UART, by property key. */
	protected HashMap<String, byte[]> propertyBytes = new HashMap<String, byte[]>();
	/** The device's configuration memory and the auxiliary bytes written after it. */
	public InfoMem infoMem = new InfoMem();
	public byte[] infoMemAux;
	public int progressValue;
	public float progressPercent;

	public String getName() {
		return displayName != null ? displayName : deviceName;
	}

	public ShimmerDevice getInfo() {
		return this;
	}

	public String getMacId() {
		return macId;
	}

	public void setMacId(String macId) {
		this.macId = macId;
	}

	public String getMacIdForFileName() {
		return macId == null ? "" : macId.replace(":", "");
	}

	/** Also keys the device as its dock and slot (dockId.NN), as DockManager finds docked devices. */
	public void setDockIdAndIndex(String dockId, int slotNumber) {
		this.dockId = dockId;
		this.slotNumber = slotNumber;
		uniqueId = dockId + "." + String.format("%02d", slotNumber);
	}

	public void updateDockIdAndIndex(String dockId, int slotNumber) {
		setDockIdAndIndex(dockId, slotNumber);
	}

	public void setDocked(boolean docked) {
		this.docked = docked;
	}

	public boolean isDocked() {
		return docked;
	}

	public boolean isUnplugged() {
		return !docked && !uartDocked;
	}

	/** Forgets what was read while docked, so the next docking reads the device again. */
	public void resetDockState() {
		docked = false;
		identified = false;
		idRead = false;
		configRead = false;
		firmwareRead = false;
		sensorSettingsRead = false;
		btVersionRead = false;
	}

	public void clearState() {
		resetDockState();
		statusText = "";
		errorText = "";
		progressValue = 0;
		progressPercent = 0.0F;
	}

	public void onIdentifyFailed() {
		identified = false;
		setupSuccessful = false;
	}

	public void updateFromPacket(DevicePacket packet) {
		devicePacket = packet;
		hardwareVersion = packet.hardwareVersion;
		infoMem.setType(packet.hardwareVersion);
	}

	public void setDockState(byte docked) {
		setDocked(docked != 0);
	}

	public void setHardwareVersion(int hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public boolean isVersionAtLeast(int firmwareIdentifier, int major, int minor, int internal) {
		return devicePacket.isAtLeast(new DevicePacket(firmwareIdentifier, major, minor, internal));
	}

	public void setFirmwareVersion(byte[] firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
		firmwareRead = true;
	}

	public void clearFirmwareVersion() {
		firmwareVersion = null;
		firmwareRead = false;
	}

	public void setBattStatusDetails(ShimmerBattStatusDetails details) {
		battStatusDetails = details;
	}

	public void clearBattStatusDetails() {
		battStatusDetails = null;
	}

	public boolean isRtcSupported() {
		return true;
	}

	public void setRealTimeClock(long time) {
		realTimeClock = time;
		rtcConfigured = time != 0L;
		rtcDateString = new Date(time).toString();
	}

	public DeviceConfigBase getDeviceConfig() {
		return deviceConfig;
	}

	public DeviceConfigBase getMemoryLayout() {
		return deviceConfig;
	}

	public int getMaxBlockSize() {
		return maxBlockSize;
	}

	public boolean isConfigRead() {
		return configRead;
	}

	public void setConfigRead(boolean configRead) {
		this.configRead = configRead;
	}

	public boolean isConfigReady() {
		return configBytes != null;
	}

	public boolean isConfigurable() {
		return configBytes != null && !busy;
	}

	public void parseConfigBytes(byte[] bytes) {
		configBytes = bytes.clone();
		configRead = true;
	}

	public byte[] generateConfigBytes(boolean forWrite) {
		return configBytes == null ? null : configBytes.clone();
	}

	public boolean hasProperty(String key) {
		return propertyBytes.containsKey(key);
	}

	public void applyPropertyBytes(UartProperty property, byte[] bytes) {
		propertyBytes.put(property.propertyKey, bytes);
	}

	public byte[] getPropertyBytes(UartProperty property) {
		return propertyBytes.get(property.propertyKey);
	}

	public boolean isSensorSettingsSupported() {
		return sensorSettings != null;
	}

	public boolean isCalibrationSupported() {
		return true;
	}

	public TreeMap getCalibrationMaps() {
		return calibrationMaps;
	}

	public byte[] getCalibrationDump() {
		return calibrationDump;
	}

	/** The calibration dump to write to the device: the one it last gave, or null. */
	public byte[] generateCalibDump(boolean forWrite) {
		return calibrationDump == null ? null : calibrationDump.clone();
	}

	public void parseCalibrationDump(byte[] dump, CalibrationSource source) {
		calibrationDump = dump.clone();
	}

	public byte[] getInfoMemAux() {
		return infoMemAux;
	}

	public boolean matchesConfig(ShimmerDevice other) {
		return Arrays.equals(generateConfigBytes(true), other.generateConfigBytes(true));
	}

	public void setSdCardWriteProtected(boolean writeProtected) {
		sdCardWriteProtected = writeProtected;
	}

	public void setSdCardError(boolean error) {
		sdCardError = error;
	}

	public void setDaughterCardId(DaughterCardId daughterCardId) {
		this.daughterCardId = daughterCardId;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setUartConnected(boolean connected) {
		uartDocked = connected;
	}

	public void resetConnection() {
		connected = false;
		busy = false;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setMounted(boolean mounted) {
		this.mounted = mounted;
	}

	public void setRefreshNeeded(boolean refreshNeeded) {
		this.refreshNeeded = refreshNeeded;
	}

	public void setIdRead(boolean idRead) {
		this.idRead = idRead;
	}

	public boolean hasBeenRead() {
		return idRead;
	}

	public boolean isRecognised() {
		return identified;
	}

	public void setSetupAttempted(boolean attempted) {
		setupAttempted = attempted;
	}

	public void setSetupSuccessful(boolean successful) {
		setupSuccessful = successful;
	}

	public void setActionComplete() {
		actionComplete = true;
		busy = false;
	}

	/** Back to the default settings: no names yet, the sensors and algorithms built anew. */
	public void resetToDefaults() {
		uniqueId = "";
		displayName = "";
		friendlyName = "";
		initConfig();
	}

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

	public java.util.Collection<Algorithm> getAlgorithms() {
		return algorithms.values();
	}

	/** The device's channels that the named algorithm reads; null when the device lacks the algorithm. */
	public List<String> getChannelsForAlgorithm(String name) {
		Algorithm algorithm = algorithms.get(name);
		if (algorithm == null || algorithm.info == null) {
			return null;
		}
		List<String> channels = new ArrayList<String>(algorithm.info.inputChannels);
		channels.retainAll(channelMap.keySet());
		return channels;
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

	/** The text of the sensor's setting (sensors keep their settings by label); "" when not set. */
	public String getConfigValueText(Object sensorId, String label) {
		Object value = getConfigValue(label);
		return value == null ? "" : value.toString();
	}

	/** Whether the sensor uses its default calibration: the device holds none for it, or only default ones. */
	public boolean isUsingDefaultCalibForSensor(int sensorId) {
		Object calibrations = calibrationMaps.get(sensorId);
		if (calibrations instanceof Map) {
			for (Object calibration : ((Map) calibrations).values()) {
				if (calibration instanceof CalibrationParameters && !((CalibrationParameters) calibration).isUsingDefaultCalibration()) {
					return false;
				}
			}
		}
		return true;
	}

	/** Returns the value the label had before. */
	public Object setConfigValue(String group, String label, Object value) {
		return configValues.put(label, value);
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
	 * sensor adds the values of its packet sources. A sensor returning null drops the packet; a
	 * packet built is a complete reading (valid).
	 */
	public DataPacket processData(byte[] newBytes, ConnectionType connectionType, boolean millis, double newTimeStamp) {
		DataPacket dataPacket = new DataPacket(getDeviceName());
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
		runAlgorithms(dataPacket);
		dataPacket.commit();
		return dataPacket;
	}

	/** Runs the enabled algorithms on the packet, each adding its output channels. */
	protected void runAlgorithms(DataPacket dataPacket) {
		for (Algorithm algorithm : algorithms.values()) {
			if (algorithm.isEnabled()) {
				if (!algorithm.initialized) {
					algorithm.initialize();
				}
				algorithm.computeResult(dataPacket);
			}
		}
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

	/** The device's serial: its unique id. */
	public String getSerial() {
		return uniqueId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/** The listener the device hands its decoded packets to. */
	public void setListener(PacketListener listener) {
		this.listener = listener;
	}

	/** The rate set for the connection; without one, the device's rate. */
	public double getSamplingRate(ConnectionType connectionType) {
		Double rate = samplingRates.get(connectionType);
		return rate != null ? rate : samplingRate;
	}

	public void setSamplingRate(ConnectionType connectionType, double rate) {
		samplingRates.put(connectionType, rate);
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

	// Read by the device tree (treeTable/device/ShimmerNode).
	public String alias = "";
	public String respondentId = "";
	public String shimmerName = "";
	public String shimmerVersion = "";
	public DataPacket latestPacket;
	public StorageStatus storageStatus = new StorageStatus();
	protected boolean charging;
	protected boolean sdLogging;
	protected Double batteryPercent = 0.0;
	protected double receptionRate;
	protected long timestamp;

	public boolean isCharging() {
		return charging;
	}

	public boolean isSdLogging() {
		return sdLogging;
	}

	public Double getBatteryPercent() {
		return batteryPercent;
	}

	public double getReceptionRate() {
		return receptionRate;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getMacAddress() {
		return macAddress;
	}

	/** The Bluetooth radio id printed on the device: the last four hex digits of its MAC address. */
	public String getBtRadioId() {
		String hex = macAddress == null ? "" : macAddress.replace(":", "").toUpperCase();
		return hex.length() < 4 ? hex : hex.substring(hex.length() - 4);
	}

	public String getShimmerName() {
		return shimmerName;
	}

	public String getHardwareVersion() {
		return String.valueOf(hardwareVersion);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	public void setHardwareName(String hardwareName) {
		this.hardwareName = hardwareName;
	}

	public boolean isActive() {
		return active;
	}

	public void setPlaybackDevice(boolean playbackDevice) {
		this.playbackDevice = playbackDevice;
	}

	public void printLogMessage(String message) {
		logger.log(uniqueId + ": " + message);
	}

	/** Hook: an error of the device; logged here. */
	public void handleException(ShimmerException e) {
		printLogMessage(e.getMessage());
	}

	/** Hook: reads the device's settings from its configuration bytes. */
	public void parseConfigBytes(byte[] configBytes, ConnectionType connectionType) {
	}

	/** Hook: the device's settings as configuration bytes; null when it has none. */
	public byte[] generateConfigBytes(boolean encodeCmd, ConnectionType connectionType) {
		return null;
	}

	/** Hook: reads the device's state again. */
	public void refreshDevice() {
	}

	/** The device's settings by name. */
	public LinkedHashMap generateConfigMap(ConnectionType connectionType) {
		return new LinkedHashMap(configValues);
	}

	/** Takes the device packet and the settings of a saved configuration. */
	public void applyConfigMap(DevicePacket devicePacket, LinkedHashMap configMap, ConnectionType connectionType) {
		setDevicePacket(devicePacket);
		configValues.putAll(configMap);
	}

	/** Hook: applies the settings a data packet carries. */
	protected void applyConfig(DataPacket dataPacket) {
	}

	/** Hook: opens the device's source (camera, file) before it streams. */
	public void initSource() throws ShimmerException {
	}

	/** Hook: the device's source has stopped. */
	public void onStop() {
	}

	/** A frame rate is the device's sampling rate. */
	public void applyFrameRate(double frameRate) {
		applySamplingRate(frameRate);
	}

	// Devices that keep their settings in configuration bytes (radio sensors): version, sensor bitmaps
	// and the ids of the sensors enabled on each connection, the layout of the bytes, status flags.
	public DevicePacket versionInfo = new DevicePacket();
	public long derivedSensors;
	public int modeBits;
	public boolean sensing;
	public boolean statusFlag;
	public boolean configChanged;
	public byte[] rawConfigBytes;
	public DefaultDecoder configLayout;
	public DataPacket lastDataPacket;
	public Vector3d auxValues = new Vector3d();
	public long storageUsed;
	public long storageTotal;
	private double storageUsage;
	public String connectionAddress = "";
	public int connectionIndex = -1;
	public String connectionDetails = "";
	public long connectionTime;
	protected Set<ConnectionType> connectionTypes = new HashSet<ConnectionType>();
	protected HashMap<ConnectionType, Double> samplingRates = new HashMap<ConnectionType, Double>();
	protected HashMap<ConnectionType, Set<Integer>> enabledSensorIds = new HashMap<ConnectionType, Set<Integer>>();
	protected HashMap<String, byte[]> commandValues = new HashMap<String, byte[]>();

	public void addConnectionType(ConnectionType connectionType) {
		connectionTypes.add(connectionType);
	}

	/** Takes the version and builds the byte layout and the sensors for it. */
	public void setVersion(DevicePacket version) {
		versionInfo = version;
		setDevicePacket(version);
		createConfigLayout();
		createSensorMap();
	}

	/** The firmware as one number: identifier, major, minor, internal in a byte each. */
	public long getVersionCode() {
		return ((long) versionInfo.firmwareIdentifier << 24) | (versionInfo.firmwareMajor << 16) | (versionInfo.firmwareMinor << 8) | versionInfo.firmwareInternal;
	}

	/** A docked radio device's connection is its dock and slot. */
	public void setConnectionInfo(String address, int index) {
		connectionAddress = address;
		connectionIndex = index;
		setDockIdAndIndex(address, index);
	}

	public String getConnectionAddress() {
		return connectionAddress;
	}

	public void setConnectionDetails(String details, long time) {
		connectionDetails = details;
		connectionTime = time;
	}

	/** The device's MAC, read as macId by the docks and managers. */
	public void setIdentifier(String identifier) {
		id = identifier;
		macId = identifier;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public void setConfigChanged(boolean configChanged) {
		this.configChanged = configChanged;
	}

	public boolean needsDefaultName() {
		return deviceName == null || deviceName.isEmpty();
	}

	public void setSdLogging(boolean sdLogging) {
		this.sdLogging = sdLogging;
	}

	public void setStatusFlag(boolean statusFlag) {
		this.statusFlag = statusFlag;
	}

	/** A status has been received. */
	public boolean isStatusValid() {
		return battStatusDetails != null;
	}

	public double getStorageUsage() {
		return storageUsage;
	}

	public void setStorageUsage(double storageUsage) {
		this.storageUsage = storageUsage;
	}

	/** The clock the sampling-rate divider counts. */
	public double getClockFrequency() {
		return 32768.0;
	}

	protected void logInfo(String message) {
		logger.logInfo(message);
	}

	protected void logDebug(String message) {
		logger.debug(message);
	}

	public void setSensorEnabled(int sensorId, boolean enabled, ConnectionType connectionType) {
		Set<Integer> ids = enabledSensorIds.computeIfAbsent(connectionType, k -> new HashSet<Integer>());
		if (enabled) {
			ids.add(sensorId);
		} else {
			ids.remove(sensorId);
		}
	}

	public boolean isSensorEnabled(ConnectionType connectionType, int sensorId) {
		Set<Integer> ids = enabledSensorIds.get(connectionType);
		return ids != null && ids.contains(sensorId);
	}

	/** Sets the bitmap, and the SD sensors of ids 0-63 from its bits. */
	public void setEnabledSensors(long enabledSensors) {
		this.enabledSensors = enabledSensors;
		for (int id = 0; id < 64; id++) {
			setSensorEnabled(id, (enabledSensors >> id & 1L) != 0, ConnectionType.SD);
		}
	}

	public void setDerivedSensors(long derivedSensors) {
		this.derivedSensors = derivedSensors;
	}

	/** The bitmap from the SD sensors of ids 0-63. */
	public void updateEnabledSensors() {
		long bits = 0;
		for (int id = 0; id < 64; id++) {
			if (isSensorEnabled(ConnectionType.SD, id)) {
				bits |= 1L << id;
			}
		}
		enabledSensors = bits;
	}

	/** The derived bitmap from the config bits of the enabled algorithms. */
	public void updateDerivedSensors() {
		long bits = 0;
		for (Algorithm algorithm : algorithms.values()) {
			if (algorithm.isEnabled() && algorithm.info != null) {
				bits |= algorithm.info.configBit;
			}
		}
		derivedSensors = bits;
	}

	/** Collects the channels of the sensors again. */
	public void refreshEnabledState() {
		initSensorMap();
	}

	/** Back to no sensors enabled and no connection rates. */
	public void loadDefaults() {
		enabledSensorIds.clear();
		samplingRates.clear();
		enabledSensors = 0;
		derivedSensors = 0;
	}

	/** Hook: builds the sensor modules of the version. */
	public void createSensorMap() {
	}

	/** Hook: picks the layout of the configuration bytes for the version. */
	public void createConfigLayout() {
	}

	public void refreshConfigLayout() {
		createConfigLayout();
	}

	/** Hook: sets the packet listener. */
	public void createListener() {
	}

	public void putSensor(SensorGroup group, SensorModule sensor) {
		sensorMap.put(group, sensor);
	}

	public SensorModule getSensor(SensorGroup group) {
		return (SensorModule) sensorMap.get(group);
	}

	public DataPacket buildDataPacket(byte[] packetBytes, ConnectionType connectionType, boolean millis, double timestamp) {
		return processData(packetBytes, connectionType, millis, timestamp);
	}

	/** Hook: handles a packet decoded from the device. */
	protected void processDataPacket(DataPacket packet) {
	}

	/** The channels of the connection, by name. */
	public LinkedHashMap getChannelMap(ConnectionType connectionType, CalibrationType calibrationType, boolean firstOption, boolean secondOption) {
		return new LinkedHashMap<String, ChannelDetails>(channelMap);
	}

	public void setValueForCommand(ProtocolCommand command, byte[] value) {
		commandValues.put(command.name, value);
	}

	public byte[] getValueForCommand(ProtocolCommand command) {
		return commandValues.get(command.name);
	}

	public ShimmerDevice copyDevice() {
		return deepCopy();
	}

	// Read by the live-data tree (treeTable/liveData/LiveDataNode).
	public double signalStrength;
	protected double percentUsed;
	protected boolean databaseError;
	protected boolean detected;
	protected boolean synced;
	protected boolean warning;
	protected boolean configOk = true;

	public double getPercentUsed() {
		return percentUsed;
	}

	public boolean hasDatabaseError() {
		return databaseError;
	}

	public boolean hasSdError() {
		return storageStatus.isSdError();
	}

	public boolean isAvailable() {
		return state != DeviceState.DISCONNECTED;
	}

	public boolean isSynced() {
		return synced;
	}

	public boolean isDetected() {
		return detected;
	}

	public boolean isConfigOk() {
		return configOk;
	}

	public boolean isConnectable() {
		return !isConnected();
	}

	public boolean isWarning() {
		return warning;
	}

	public boolean isRecordingSd() {
		return sdLogging;
	}

	public Double getBatteryLevel() {
		return batteryPercent;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getSessionName() {
		return sessionName;
	}
}
