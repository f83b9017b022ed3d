package com.elvazo.comms.radioProtocol;

import com.elvazo.comms.devices.CommsDeviceTypes;
import com.elvazo.driver.DeviceBase;
import com.elvazo.exceptions.DeviceException;
import com.elvazo.serial.SerialPortComm;
import com.elvazo.state.DeviceState;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import jssc.SerialPortException;

/**
 * The command protocol of a classic Bluetooth device over its serial port.
 * <p>
 * To the device: one command byte; CONFIGURE is followed by the sampling rate in Hz (2 bytes,
 * little-endian). From the device: ACK for each command; after READ_INFO an INFO_RESPONSE: the
 * sampling rate (2 bytes LE), the number of channels, each channel's name and then the device's
 * name (each a length byte and ASCII; an empty name leaves the device's); while streaming
 * DATA_PACKETs: the time in ticks of the device's 32768 Hz clock (3 bytes LE), then one signed
 * 16-bit LE value per channel. A reader thread takes what the device sends
 * and hands each data packet to the device.
 */
public class LiteProtocol {

	public static final byte DATA_PACKET = 0x00;
	public static final byte READ_INFO = 0x01;
	public static final byte CONFIGURE = 0x02;
	public static final byte START_STREAMING = 0x03;
	public static final byte STOP_STREAMING = 0x04;
	public static final byte START_LOGGING = 0x05;
	public static final byte INFO_RESPONSE = (byte) 0x81;
	public static final byte ACK = (byte) 0xFF;
	/** How long a command waits for its answer. */
	public static final int TIMEOUT_MS = 2000;

	public final String portName;
	protected SerialPortComm comm;
	protected DeviceBase device;
	/** Channels in a data packet; -1 until the device's info is read. */
	public int channelCount = -1;
	private final SynchronousQueue<Object> answers = new SynchronousQueue<Object>();
	private volatile Thread reader;

	public LiteProtocol(String portName) {
		this.portName = portName;
	}

	void setComm(SerialPortComm comm) {
		this.comm = comm;
	}

	/** Opens the port and starts reading what the device sends. */
	public void connect(DeviceBase device) throws DeviceException {
		this.device = device;
		device.changeState(DeviceState.CONNECTING);
		try {
			comm.connect();
		} catch (DeviceException e) {
			device.changeState(DeviceState.CONNECTION_FAILED);
			throw e;
		}
		reader = new Thread(this::readLoop, "LiteProtocol " + portName);
		reader.setDaemon(true);
		reader.start();
		device.changeState(DeviceState.CONNECTED);
	}

	/** Reads the device's sampling rate, channels and name and gives them to the device. */
	public void readInfo() throws DeviceException {
		Object[] info = (Object[]) sendCommand(new byte[] { READ_INFO }, true);
		if (!((String) info[2]).isEmpty()) {
			device.setDeviceName((String) info[2]);
		}
		device.applyInfo((Integer) info[0], (List<String>) info[1]);
	}

	public void configure(double samplingRate) throws DeviceException {
		int rate = (int) Math.round(samplingRate);
		sendCommand(new byte[] { CONFIGURE, (byte) rate, (byte) (rate >> 8) }, false);
	}

	public void startStreaming() throws DeviceException {
		if (channelCount < 0) {
			readInfo();
		}
		sendCommand(new byte[] { START_STREAMING }, false);
	}

	public void stopStreaming() throws DeviceException {
		sendCommand(new byte[] { STOP_STREAMING }, false);
	}

	public void startLogging() throws DeviceException {
		sendCommand(new byte[] { START_LOGGING }, false);
	}

	/** Stops reading, closes the port and marks the device disconnected. */
	/** Forgets the info read, so the next connection reads the device's channels again. */
	public void reset() {
		channelCount = -1;
	}

	public void disconnect() {
		reader = null;
		comm.disconnect();
		if (device != null) {
			device.streaming = false;
			device.changeState(DeviceState.DISCONNECTED);
		}
	}

	/** Writes the command and waits for its ACK, and for the info response when asked. */
	private synchronized Object sendCommand(byte[] command, boolean withInfo) throws DeviceException {
		comm.write(command);
		Object answer = null;
		try {
			for (int i = withInfo ? 2 : 1; i > 0; i--) {
				answer = answers.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
				if (answer == null) {
					throw new DeviceException(CommsDeviceTypes.NO_RESPONSE, portName + ": no answer to command " + command[0]);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new DeviceException(CommsDeviceTypes.NO_RESPONSE, portName + ": interrupted");
		}
		return answer;
	}

	private void readLoop() {
		try {
			while (reader == Thread.currentThread()) {
				byte[] type = comm.read(1, 200);
				if (type == null) {
					continue;
				}
				if (type[0] == ACK) {
					answers.offer(Boolean.TRUE, TIMEOUT_MS, TimeUnit.MILLISECONDS);
				} else if (type[0] == INFO_RESPONSE) {
					answers.offer(readInfoResponse(), TIMEOUT_MS, TimeUnit.MILLISECONDS);
				} else if (type[0] == DATA_PACKET && channelCount >= 0) {
					device.receivePacket(readBytes(3 + 2 * channelCount));
				}
			}
		} catch (SerialPortException | InterruptedException e) {
			if (reader == Thread.currentThread()) {
				reader = null;
				device.changeState(DeviceState.CONNECTION_LOST);
			}
		}
	}

	private Object[] readInfoResponse() throws SerialPortException {
		byte[] head = readBytes(3);
		int rate = (head[0] & 0xFF) | (head[1] & 0xFF) << 8;
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < (head[2] & 0xFF); i++) {
			names.add(new String(readBytes(readBytes(1)[0] & 0xFF), StandardCharsets.US_ASCII));
		}
		channelCount = names.size();
		int nameLength = readBytes(1)[0] & 0xFF;
		return new Object[] { rate, names, nameLength == 0 ? "" : new String(readBytes(nameLength), StandardCharsets.US_ASCII) };
	}

	private byte[] readBytes(int count) throws SerialPortException {
		byte[] bytes = comm.read(count, TIMEOUT_MS);
		if (bytes == null) {
			throw new SerialPortException(portName, "read", "incomplete frame");
		}
		return bytes;
	}
}
