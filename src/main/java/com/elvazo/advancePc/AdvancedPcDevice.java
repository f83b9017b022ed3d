package com.elvazo.advancePc;

import com.elvazo.comms.radioProtocol.CommsProtocolRadio;
import com.elvazo.comms.radioProtocol.LiteProtocol;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.MessageCallback;
import com.elvazo.exceptions.DeviceException;
import com.elvazo.pcDriver.PcDevice;
import com.elvazo.serial.SerialPortComm;

/**
 * A sensor device on a Bluetooth serial port that, once connected, writes its sampling rate (when
 * one is set), reads its info back, and starts streaming or logging as set.
 */
public class AdvancedPcDevice extends PcDevice {

	private boolean retryEnabled;
	private boolean configureOnConnect;
	private boolean readInfoOnConnect;
	private boolean streamOnConnect;
	private boolean logOnConnect;
	private transient MessageCallback btCallback;
	private int calibDumpType;

	public AdvancedPcDevice(String comPort, String bluetoothAddress, String deviceName, MessageCallback callback) {
		if (deviceName != null && !deviceName.isEmpty()) {
			setDeviceName(deviceName);
		}
		setupBtConnection(comPort, bluetoothAddress, callback);
	}

	/** A device found in a dock's slot, known by its MAC id until it connects. */
	public AdvancedPcDevice(String dockId, int slotNumber, String macId, ConnectionType connectionType) {
		setDockIdAndIndex(dockId, slotNumber);
		// Keyed and named by dock and slot, as the slot's shell was (ShimmerShell).
		this.uniqueId = dockId + "." + String.format("%02d", slotNumber);
		this.deviceName = uniqueId;
		setMacId(macId);
		setCommType(connectionType);
	}

	/** Which calibration dump layout to build (9: the full dump written with firmware). */
	public void setCalibDumpType(int calibDumpType) {
		this.calibDumpType = calibDumpType;
	}

	public boolean hasCalibDump() {
		return getCalibrationDump() != null;
	}

	public void resetCalibDump() {
		calibrationDump = null;
	}

	/** Builds the calibration dump from the device's calibration maps as last read. */
	public void buildCalibDump() {
		calibrationDump = generateCalibDump(true);
	}

	/** The configuration the device logs to its SD card with. */
	public boolean hasSdConfig() {
		return configBytes != null;
	}

	public byte[] getSdConfig() {
		return generateConfigBytes(false);
	}

	/** After a configuration write the device is read again. */
	public void onConfigWritten() {
		setConfigRead(false);
		setRefreshNeeded(true);
	}

	/** The port and address to connect to; the callback gets the device's messages. */
	public void setupBtConnection(String comPort, String bluetoothAddress, MessageCallback callback) {
		setCommType(ConnectionType.BLUETOOTH);
		setComPort(comPort);
		setMacAddress(bluetoothAddress);
		setCommsProtocolRadio(new CommsProtocolRadio(new SerialPortComm(comPort), new LiteProtocol(comPort)));
		if (callback != null && callback != btCallback) {
			passCallback(callback);
			btCallback = callback;
		}
	}

	/** Connects, once more when the first attempt fails and retries are enabled, then runs the steps set. */
	public void connectOnPort(String comPort) throws DeviceException {
		setComPort(comPort);
		setCommsProtocolRadio(new CommsProtocolRadio(new SerialPortComm(comPort), new LiteProtocol(comPort)));
		try {
			connectRadio();
		} catch (DeviceException e) {
			if (!retryEnabled) {
				throw e;
			}
			connectRadio();
		}
		LiteProtocol protocol = commsProtocolRadio.protocol;
		if (configureOnConnect && getSamplingRate() > 0) {
			protocol.configure(getSamplingRate());
		}
		if (readInfoOnConnect) {
			protocol.readInfo();
		}
		if (streamOnConnect) {
			startStreaming();
		}
		if (logOnConnect) {
			protocol.startLogging();
		}
	}

	public void setRetryEnabled(boolean retryEnabled) {
		this.retryEnabled = retryEnabled;
	}

	public void setConfigureOnConnect(boolean configureOnConnect) {
		this.configureOnConnect = configureOnConnect;
	}

	public void setReadInfoOnConnect(boolean readInfoOnConnect) {
		this.readInfoOnConnect = readInfoOnConnect;
	}

	public void setStreamOnConnect(boolean streamOnConnect) {
		this.streamOnConnect = streamOnConnect;
	}

	public void setLogOnConnect(boolean logOnConnect) {
		this.logOnConnect = logOnConnect;
	}
}
