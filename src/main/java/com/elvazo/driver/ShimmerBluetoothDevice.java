package com.elvazo.driver;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.driver.calibration.CalibrationDetails;
import com.elvazo.driver.calibration.CalibrationSource;
import com.elvazo.driver.calibration.ExpansionCalibration;
import com.elvazo.driver.decoding.DefaultDecoder;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.sensors.TimestampChannels;
import com.elvazo.sensors.bmpX80.BmpSensor;

import java.util.Map;

/**
 * A device whose packets are laid out by a channel table: signalNames and signalFormats list the
 * numChannels fields of a packet in order (timestamp first, or an offset then the timestamp), and
 * packetSize is their byte count. Subclasses fill the table from the device's configuration (an SD
 * log from its header) and parsePacket turns each packet into a DataPacket, with raw and calibrated
 * values, and runs the enabled algorithms on it.
 */
public abstract class ShimmerBluetoothDevice extends SensorDevice {
	/** The real-time clock the timestamps count, in ticks per second. */
	private static final double RTC_CLOCK_FREQUENCY = 32768.0;

	/** The Bluetooth radio's firmware version, as the dock read it. */
	public com.elvazo.driver.bluetooth.BtVersionInfo btVersion;

	// Packet layout
	public int numChannels;
	public int packetSize;
	public int timestampBytes = 3;
	public int offsetBytes = 5;
	/** 1 while the device logs synchronised, which puts an offset field in the packets. */
	public int syncMode;
	public String[] signalNames = new String[0];
	public String[] signalFormats = new String[0];

	// Identity and header fields
	public boolean configured;
	public int sensorBoardId = -1;
	public int sensorBoardRevision = -1;
	public DaughterCardId expansionBoard = new DaughterCardId();
	public byte[] infoBlockLow = new byte[10];
	public byte[] infoBlockHigh = new byte[10];
	public int trialConfigFlag;
	public long configTime;
	public long rtcConfigTime;
	public long rtcDifference;
	public int experimentId;
	public int shimmerCount;
	/** The pressure sensor chip: 180 unless a configuration names another (280, 390, 581). */
	public int pressureChip = 180;
	public ExpansionCalibration expansionCalibration;

	// Sensor settings as the header gives them
	protected int accelRange, accelRate, lowPowerAccel, highResAccel, analogAccelEnabled, accelCompensation;
	protected int altAccelRate, gyroRange, gyroSamplingRate, altGyroRange, magRange, magRate, altMagRange;
	protected int mpuSamplingRate, mpuAccelRange, mpuFilterConfig, mpuAccelFilterConfig, mpuMagSamplingRate, mpuFifoRate;
	protected int mplEnabled, mplSensorFusion, mplGyroCalibration, mplVectorCompensation, mplMagDistortionCalibration;
	protected int pressureResolution, gsrRange, expansionPower, tcxo, bmx160Enabled;
	protected int syncWhenLogging, masterShimmer, singleTouch, userButtonStart;

	// Calibration
	private final CalibrationDetails accelCalibration = new CalibrationDetails();
	private final CalibrationDetails altAccelCalibration = new CalibrationDetails();
	private final CalibrationDetails gyroCalibration = new CalibrationDetails();
	private final CalibrationDetails magCalibration = new CalibrationDetails();
	private final CalibrationDetails altGyroCalibration = new CalibrationDetails();
	private final CalibrationDetails altMagCalibration = new CalibrationDetails();
	private final BmpSensor bmpSensor = new BmpSensor();
	protected byte[] channelConfig;

	// Stream state
	/** Whether the recording carries no synchronisation data. */
	protected boolean syncSkipped = false;
	/** Whether synchronised times go to the Timestamp_Sync channel (ticks) rather than Realtime_Sync. */
	protected boolean timestampSync = false;
	protected long syncTimestamp;
	public transient DefaultDecoder decoder;
	/** The raw timestamp of the last packet and the number of times the counter has wrapped. */
	public double lastTimestamp;
	private long timestampWraps;
	public boolean firstPacket = true;
	protected long initialTimestamp;
	protected long timestampOffset;
	/** The last offset field read, in clock ticks. */
	public long lastOffset;
	private boolean skipPacket;

	public ShimmerBluetoothDevice() {
		initListener();
	}

	public void setBtVersion(com.elvazo.driver.bluetooth.BtVersionInfo btVersion) {
		this.btVersion = btVersion;
	}

	// ---- Hooks the subclasses give their own form ----

	/** Sets the listener that receives this device's packets. */
	public void initListener() {
	}

	/** Chooses the decoder for the version. */
	public void createDecoder() {
		decoder = new DefaultDecoder(versionInfo.firmwareIdentifier, versionInfo.firmwareMajor, versionInfo.firmwareMinor,
				versionInfo.firmwareInternal, versionInfo.hardwareVersion);
	}

	/** Clears the subclass's own stream state when a stream starts. */
	protected void resetState() {
	}

	/** Called with each packet parsePacket builds. */
	protected void onPacket(DataPacket packet) {
	}

	public ShimmerDevice getInfo() {
		return this;
	}

	public Object getConfigValue(String attribute, String subKey, Object value) {
		return value;
	}

	public long getEnabledSensors() {
		return enabledSensors;
	}

	/** The firmware as one number: identifier, major, minor, internal in a byte each. */
	public long getFirmwareVersion() {
		return getVersionCode();
	}

	public java.util.Collection<Algorithm> getAlgorithms() {
		return algorithms.values();
	}

	public Map<String, Algorithm> getAlgorithmMap() {
		return algorithms;
	}

	public boolean isAlgorithmEnabled(String algorithmName) {
		Algorithm algorithm = algorithms.get(algorithmName);
		return algorithm != null && algorithm.isEnabled();
	}

	/** True when the device logged synchronised with others. */
	public boolean isTimeSyncEnabled() {
		return syncWhenLogging == 1;
	}

	public String getDeviceLabel() {
		return deviceName;
	}

	public String getDeviceId() {
		return macAddress;
	}

	// ---- Version tests ----

	/** Shimmer2-era hardware (1, 2) writes the 178-byte header and little-endian inertial fields. */
	public boolean isLegacyLayout() {
		return versionInfo.hardwareVersion == 1 || versionInfo.hardwareVersion == 2;
	}

	/** Packets carry an offset field while the device logs synchronised. */
	public boolean hasOffsetField() {
		return syncMode == 1;
	}

	/** The legacy magnetometer gives X, Y, Z little-endian; later ones X, Z, Y big-endian. */
	public boolean isStandardMagAxisOrder() {
		return isLegacyLayout();
	}

	public boolean isBmp280() {
		return pressureChip == 280;
	}

	public boolean isBmp581() {
		return pressureChip == 581;
	}

	/** Firmware before 0.5 leaves undefined bits in the upper bitmap bytes. */
	public boolean requiresBitmapCleanup() {
		return versionInfo.firmwareMajor == 0 && versionInfo.firmwareMinor < 5;
	}

	public boolean isFirmwareVersion(int firmwareIdentifier, int major, int minor, int internal) {
		return versionInfo.matchesFirmware(firmwareIdentifier, major, minor, internal);
	}

	/** True while the packet parsePacket last built was cut short, so the reader skips it. */
	public boolean shouldSkipPacket() {
		return skipPacket;
	}

	// ---- Header setters ----

	public void setVersionInfo(DevicePacket versionInfo) {
		this.versionInfo = versionInfo;
		setDevicePacket(versionInfo);
	}

	public void setExpansionBoard(DaughterCardId expansionBoard) {
		this.expansionBoard = expansionBoard;
	}

	/** The derived bitmap holds the config bits of the algorithms the device ran (see updateDerivedSensors). */
	public void setSensorBitmaps(long enabledSensors, long derivedSensors) {
		this.enabledSensors = enabledSensors;
		this.derivedSensors = derivedSensors;
		for (Algorithm algorithm : algorithms.values()) {
			algorithm.setConfigBits(derivedSensors);
		}
	}

	public void setEnabledSensors(long enabledSensors) {
		this.enabledSensors = enabledSensors;
	}

	public void setDerivedSensors(long derivedSensors) {
		this.derivedSensors = derivedSensors;
	}

	/** Synchronised logging also sets the sync mode the packet layout follows. */
	public void setSyncWhenLogging(int value) {
		syncWhenLogging = value;
		syncMode = value;
	}

	public void setRtcConfigTime(long value) { rtcConfigTime = value; }
	public void setRtcDifference(long value) { rtcDifference = value; }
	public void setInitialTimestamp(long value) { initialTimestamp = value; }
	public void setTimestampOffset(long value) { timestampOffset = value; }
	public void setExperimentId(int value) { experimentId = value; }
	public void setShimmerCount(int value) { shimmerCount = value; }
	public void setAccelRange(int value) { accelRange = value; }
	public void setAccelRate(int value) { accelRate = value; }
	public void setLowPowerAccel(int value) { lowPowerAccel = value; }
	public void setHighResAccel(int value) { highResAccel = value; }
	public void setAnalogAccelEnabled(int value) { analogAccelEnabled = value; }
	public void setAccelCompensation(int value) { accelCompensation = value; }
	public void setAltAccelRate(int value) { altAccelRate = value; }
	public void setGyroRange(int value) { gyroRange = value; }
	public void setGyroSamplingRate(int value) { gyroSamplingRate = value; }
	public void setAltGyroRange(int value) { altGyroRange = value; }
	public void setMagRange(int value) { magRange = value; }
	public void setMagRate(int value) { magRate = value; }
	public void setAltMagRange(int value) { altMagRange = value; }
	public void setMpuSamplingRate(int value) { mpuSamplingRate = value; }
	public void setMpuAccelRange(int value) { mpuAccelRange = value; }
	public void setMpuFilterConfig(int value) { mpuFilterConfig = value; }
	public void setMpuAccelFilterConfig(int value) { mpuAccelFilterConfig = value; }
	public void setMpuMagSamplingRate(int value) { mpuMagSamplingRate = value; }
	public void setMpuFifoRate(int value) { mpuFifoRate = value; }
	public void setMplEnabled(int value) { mplEnabled = value; }
	public void setMplSensorFusion(int value) { mplSensorFusion = value; }
	public void setMplGyroCalibration(int value) { mplGyroCalibration = value; }
	public void setMplVectorCompensation(int value) { mplVectorCompensation = value; }
	public void setMplMagDistortionCalibration(int value) { mplMagDistortionCalibration = value; }
	public void setPressureResolution(int value) { pressureResolution = value; }
	public void setGsrRange(int value) { gsrRange = value; }
	public int getGsrRange() { return gsrRange; }
	public void setExpansionPower(int value) { expansionPower = value; }
	public void setTcxo(int value) { tcxo = value; }
	public void setBmx160Enabled(int value) { bmx160Enabled = value; }
	public void setMasterShimmer(int value) { masterShimmer = value; }
	public int getMasterShimmer() { return masterShimmer; }
	public void setSingleTouch(int value) { singleTouch = value; }
	public void setUserButtonStart(int value) { userButtonStart = value; }

	// ---- Header parsers ----

	public void parseInfoBlocks(byte[] low, byte[] high) {
		infoBlockLow = low.clone();
		infoBlockHigh = high.clone();
	}

	/** Keeps the channel ids a long header lists; the channel table is built from the bitmap. */
	public void parseChannelConfig(int count, byte[] config) {
		channelConfig = config.clone();
	}

	public void parseAccelCalibration(byte[] block, CalibrationSource source) { accelCalibration.parse(block, source); }
	public void parseAltAccelCalibration(byte[] block, CalibrationSource source) { altAccelCalibration.parse(block, source); }
	public void parseGyroCalibration(byte[] block, CalibrationSource source) { gyroCalibration.parse(block, source); }
	public void parseMagCalibration(byte[] block, CalibrationSource source) { magCalibration.parse(block, source); }
	public void parseAltGyroCalibration(byte[] block, CalibrationSource source) { altGyroCalibration.parse(block, source); }
	public void parseAltMagCalibration(byte[] block, CalibrationSource source) { altMagCalibration.parse(block, source); }

	public void parsePressureCalibration(byte[] block, CalibrationSource source) {
		bmpSensor.setCalibration(block);
	}

	public CalibrationDetails getAccelCalibration() { return accelCalibration; }
	public CalibrationDetails getAltAccelCalibration() { return altAccelCalibration; }
	public CalibrationDetails getGyroCalibration() { return gyroCalibration; }
	public CalibrationDetails getMagCalibration() { return magCalibration; }

	public BmpSensor getBmpSensor() {
		return bmpSensor;
	}

	// ---- Stream ----

	public double getRtcClockFrequency() {
		return RTC_CLOCK_FREQUENCY;
	}

	public static double getTicksPerSecond() {
		return RTC_CLOCK_FREQUENCY;
	}

	public boolean isSyncSkipped() {
		return syncSkipped;
	}

	public boolean isTimestampSync() {
		return timestampSync;
	}

	public long getSyncTimestamp() {
		return syncTimestamp;
	}

	/** Rebuilds the sensors' channel map after the configuration changed. */
	public void refreshSensorMap() {
		initSensorMap();
	}

	/**
	 * Derives the packet layout from the version: legacy hardware counts time in 2 bytes, later
	 * hardware in 3; the offset takes 9 bytes on firmware 15 and the extended SD log, else 5.
	 */
	public void applyConfiguration() {
		timestampBytes = isLegacyLayout() ? 2 : 3;
		boolean extended = versionInfo.firmwareIdentifier == 15 || DebugLogger.hasCapability(versionInfo, Capability.OFFSET_IN_LOG_EXTENDED);
		offsetBytes = extended ? 9 : 5;
	}

	/** Starts a stream: a decoder for the version and a fresh timestamp count. */
	public void initialiseStream() {
		createDecoder();
		lastTimestamp = 0;
		timestampWraps = 0;
		firstPacket = true;
		skipPacket = false;
		resetState();
	}

	protected void logWarning(String message) {
		logger.warn(message);
	}

	/**
	 * Decodes one packet by the channel table. The timestamp becomes ms since the clock started,
	 * counting the wraps of its counter; inertial channels are calibrated by their header blocks,
	 * 12-bit ADC channels become mV; others keep their raw value. A packet with too few bytes gets
	 * NaN values and is marked to be skipped.
	 */
	public DataPacket parsePacket(byte[] bytes, ConnectionType connectionType, boolean offsetPacket, double systemTime) {
		if (decoder == null) {
			createDecoder();
		}
		DataPacket packet = new DataPacket(deviceName);
		long[] raw = decoder.decode(bytes, signalFormats, numChannels);
		skipPacket = raw == null;
		packet.channelNames = new String[numChannels];
		packet.uncalibratedData = new double[numChannels];
		packet.calibratedData = new double[numChannels];
		packet.uncalibratedUnits = new String[numChannels];
		packet.calibratedUnits = new String[numChannels];
		for (int i = 0; i < numChannels; i++) {
			packet.channelNames[i] = signalNames[i];
			packet.uncalibratedData[i] = skipPacket ? Double.NaN : raw[i];
			packet.calibratedData[i] = packet.uncalibratedData[i];
			packet.uncalibratedUnits[i] = "no_units";
			packet.calibratedUnits[i] = "no_units";
		}
		if (!skipPacket) {
			calibrate(packet);
			packet.timestamp = systemTime >= 0 ? systemTime : timestampMs(packet);
			for (int i = 0; i < numChannels; i++) {
				packet.addData(signalNames[i], CalibrationType.CAL, packet.calibratedUnits[i], packet.calibratedData[i]);
				packet.addData(signalNames[i], CalibrationType.UNCAL, packet.uncalibratedUnits[i], packet.uncalibratedData[i]);
			}
			if (rtcDifference != 0) {
				// the clock's real time of the sample: its timestamp plus the RTC difference, both in ticks of the clock
				double ticks = packet.timestamp / 1000.0 * getRtcClockFrequency() + rtcDifference;
				packet.addData(TimestampChannels.CHANNEL_DETAILS_REAL_TIME_CLOCK.objectClusterName, CalibrationType.CAL, "ms", ticks / getRtcClockFrequency() * 1000.0);
				packet.addData(TimestampChannels.CHANNEL_DETAILS_REAL_TIME_CLOCK.objectClusterName, CalibrationType.UNCAL, "Ticks", ticks);
			}
			packet.commit();
			firstPacket = false;
			for (Algorithm algorithm : algorithms.values()) {
				if (algorithm.isEnabled()) {
					if (!algorithm.initialized) {
						algorithm.initialize();
					}
					algorithm.computeResult(packet);
				}
			}
		}
		onPacket(packet);
		if (listener != null) {
			listener.onPacket(packet);
		}
		return packet;
	}

	private double timestampMs(DataPacket packet) {
		for (int i = 0; i < numChannels; i++) {
			if (ChannelLabels.TIMESTAMP.equals(signalNames[i])) {
				return packet.calibratedData[i];
			}
		}
		return Double.NaN;
	}

	private void calibrate(DataPacket packet) {
		double[] raw = packet.uncalibratedData;
		double[] cal = packet.calibratedData;
		for (int i = 0; i < numChannels; i++) {
			String name = signalNames[i];
			if (ChannelLabels.TIMESTAMP.equals(name)) {
				double rollover = Math.pow(2, 8 * timestampBytes);
				if (!firstPacket && raw[i] < lastTimestamp) {
					timestampWraps++;
				}
				lastTimestamp = raw[i];
				cal[i] = (raw[i] + timestampWraps * rollover) / getRtcClockFrequency() * 1000.0;
				packet.calibratedUnits[i] = "ms";
			} else if ("Offset".equals(name)) {
				lastOffset = (long) raw[i];
			} else if ("u12".equals(signalFormats[i])) {
				cal[i] = raw[i] * 3000.0 / 4095.0;
				packet.calibratedUnits[i] = "mV";
			}
		}
		calibrateAxes(packet, ChannelLabels.ACCEL_LN_X, ChannelLabels.ACCEL_LN_Y, ChannelLabels.ACCEL_LN_Z, accelCalibration, "m/(s^2)");
		calibrateAxes(packet, ChannelLabels.ACCEL_WR_X, ChannelLabels.ACCEL_WR_Y, ChannelLabels.ACCEL_WR_Z, altAccelCalibration, "m/(s^2)");
		calibrateAxes(packet, ChannelLabels.GYRO_X, ChannelLabels.GYRO_Y, ChannelLabels.GYRO_Z, gyroCalibration, "deg/s");
		calibrateAxes(packet, ChannelLabels.MAG_X, ChannelLabels.MAG_Y, ChannelLabels.MAG_Z, magCalibration, "local_flux");
	}

	private void calibrateAxes(DataPacket packet, String x, String y, String z, CalibrationDetails calibration, String unit) {
		int[] index = {-1, -1, -1};
		String[] axes = {x, y, z};
		for (int i = 0; i < numChannels; i++) {
			for (int a = 0; a < 3; a++) {
				if (axes[a].equals(signalNames[i])) {
					index[a] = i;
				}
			}
		}
		if (index[0] < 0 || index[1] < 0 || index[2] < 0 || !calibration.isValid()) {
			return;
		}
		double[] v = calibration.calibrate(new double[] {packet.uncalibratedData[index[0]], packet.uncalibratedData[index[1]], packet.uncalibratedData[index[2]]});
		for (int a = 0; a < 3; a++) {
			packet.calibratedData[index[a]] = v[a];
			packet.calibratedUnits[index[a]] = unit;
		}
	}

	/**
	 * Whether a Shimmer3 carries the newer IMU set (KXTC9, LSM303AHTR, MPU9250) rather than the
	 * older one (KXRB8, LSM303DLHC, MPU9150): boards with the newer set report a special
	 * revision of 1 or more on their expansion board id.
	 */
	public static boolean isNewImuSensorSet(DevicePacket devicePacket, DaughterCardId daughterCardId) {
		return devicePacket != null && devicePacket.hardwareVersion == 3 && daughterCardId != null
				&& daughterCardId.specialRevision >= 1;
	}
}
