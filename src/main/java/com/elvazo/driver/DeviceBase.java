package com.elvazo.driver;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.orientation.Orientation6DofAlgorithm;
import com.elvazo.algorithms.orientation.Orientation9DofAlgorithm;
import com.elvazo.comms.radioProtocol.CommsProtocolRadio;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.exceptions.DeviceException;
import com.elvazo.sensors.TimestampChannels;
import com.elvazo.state.DeviceState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Bluetooth device reached through a serial port: commsProtocolRadio is its port and protocol.
 * The protocol hands each data packet to receivePacket; processData turns it into a data packet
 * of the channels the device reported (time in ticks of its clock, 3 bytes LE, then one
 * signed 16-bit LE value per channel), stamped with the system time it was read at (channel
 * System_Timestamp, the time column of a recorded trial) and with the device's clock (Timestamp,
 * ms), runs the enabled algorithms on it, and handleData passes it on. Once the device's channels
 * are known it gets the algorithms that suit them (orientation when it has a gyroscope).
 */
public class DeviceBase extends ShimmerBluetoothDevice {

	/** The device's clock, in ms. */
	public static final ChannelDetails TIMESTAMP = new ChannelDetails(ChannelLabels.TIMESTAMP, ChannelLabels.TIMESTAMP, "ms", Collections.singletonList(CalibrationType.CAL));

	public transient CommsProtocolRadio commsProtocolRadio;
	/** The ticks of the device's clock since streaming started, the rollovers of its 24-bit counter included. */
	private transient long clockTicks = -1;
	public String comPort;

	public void setCommType(ConnectionType commType) {
		setConnectionType(commType);
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setCommsProtocolRadio(CommsProtocolRadio commsProtocolRadio) {
		this.commsProtocolRadio = commsProtocolRadio;
	}

	/** Opens the device's port; the device is connected when it returns. */
	public void connectRadio() throws DeviceException {
		commsProtocolRadio.protocol.connect(this);
	}

	/** The sampling rate and the channels (raw values) the device reports. */
	public void applyInfo(int samplingRate, List<String> channelNames) {
		channelMap.clear();
		channelMap.put(TimestampChannels.CHANNEL_DETAILS_SYSTEM_TIMESTAMP.objectClusterName, TimestampChannels.CHANNEL_DETAILS_SYSTEM_TIMESTAMP);
		channelMap.put(TIMESTAMP.objectClusterName, TIMESTAMP);
		for (String name : channelNames) {
			channelMap.put(name, new ChannelDetails(name, name, name, "no units", Collections.singletonList(CalibrationType.UNCAL)));
		}
		// the device answered: it is detected, and known by its name
		detected = true;
		friendlyName = getDeviceName();
		List<String> running = new ArrayList<String>();
		for (Algorithm algorithm : getAlgorithms()) {
			if (algorithm.isEnabled()) {
				running.add(algorithm.getOutputName());
			}
		}
		initializeAlgorithms();
		if (channelMap.containsKey(ChannelLabels.GYRO_X)) {
			addAlgorithm(new Orientation6DofAlgorithm(this));
			if (channelMap.containsKey(ChannelLabels.MAG_X)) {
				addAlgorithm(new Orientation9DofAlgorithm(this));
			}
		}
		applySamplingRate(samplingRate);
		// the algorithms that ran before the info was read again run on, at its rate
		for (String name : running) {
			setAlgorithmEnabled(name, true);
		}
	}

	/** Its settings as configuration bytes: the clock's divider for its sampling rate, low byte first (bytes 0 and 1, as a device's configuration keeps it). */
	@Override
	public byte[] generateConfigBytes(boolean encodeCmd, ConnectionType connectionType) {
		int divider = (int) (getClockFrequency() / getSamplingRate());
		return new byte[] { (byte) divider, (byte) (divider >> 8) };
	}

	/** Writes the configuration bytes as far as the protocol carries them (the sampling rate) and reads the device's info back; a stream stops for it and goes on. */
	public void writeConfigBytes(byte[] bytes) throws DeviceException {
		boolean wasStreaming = streaming;
		stopStreaming();
		commsProtocolRadio.protocol.configure(getClockFrequency() / ((bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8));
		commsProtocolRadio.protocol.readInfo();
		if (wasStreaming) {
			startStreaming();
		}
	}

	public void receivePacket(byte[] packet) {
		DataPacket dataPacket = processData(packet, ConnectionType.BLUETOOTH, true, System.currentTimeMillis());
		if (dataPacket != null) {
			handleData(dataPacket);
		}
	}

	@Override
	public DataPacket processData(byte[] newBytes, ConnectionType connectionType, boolean millis, double newTimeStamp) {
		DataPacket dataPacket = new DataPacket(deviceName);
		dataPacket.timestamp = newTimeStamp;
		long ticks = (newBytes[0] & 0xFF) | (newBytes[1] & 0xFF) << 8 | (newBytes[2] & 0xFF) << 16;
		if (clockTicks >= 0) {
			ticks += clockTicks & ~0xFFFFFFL;
			ticks += ticks < clockTicks ? 0x1000000L : 0;
		}
		clockTicks = ticks;
		dataPacket.localClock = clockTicks / getTicksPerSecond();
		int index = 3;
		for (ChannelDetails channel : channelMap.values()) {
			if (channel == TimestampChannels.CHANNEL_DETAILS_SYSTEM_TIMESTAMP) {
				dataPacket.addValue(channel, newTimeStamp);
				continue;
			} else if (channel == TIMESTAMP) {
				dataPacket.addValue(channel, clockTicks * 1000 / getTicksPerSecond());
				continue;
			}
			dataPacket.addValue(channel, (short) ((newBytes[index] & 0xFF) | newBytes[index + 1] << 8));
			index += 2;
		}
		dataPacket.commit();
		runAlgorithms(dataPacket);
		return dataPacket;
	}

	@Override
	public void startStreaming() {
		clockTicks = -1;
		commsProtocolRadio.protocol.startStreaming();
		super.startStreaming();
		changeState(DeviceState.STREAMING);
	}

	@Override
	public void stopStreaming() {
		if (streaming) {
			commsProtocolRadio.protocol.stopStreaming();
			super.stopStreaming();
			changeState(DeviceState.CONNECTED);
		}
	}

	@Override
	public void disconnect() {
		try {
			if (isConnected()) {
				stopDevice();
			}
		} finally {
			commsProtocolRadio.protocol.disconnect();
		}
	}

	/** A device takes no messages from other drivers. */
	@Override
	protected void processMsgFromCallback(CallbackMessage2 message) {
	}
}
