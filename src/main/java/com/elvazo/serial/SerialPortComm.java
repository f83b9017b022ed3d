package com.elvazo.serial;

import com.elvazo.comms.devices.CommsDeviceTypes;
import com.elvazo.exceptions.DeviceException;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortTimeoutException;

/**
 * A serial port a Bluetooth device is reached through (the port the PC's Bluetooth stack gives a
 * paired device), 115200 8N1: opened on connect, raw writes and timed reads.
 */
public class SerialPortComm {

	public final String portName;
	private SerialPort port;

	public SerialPortComm(String portName) {
		this.portName = portName;
	}

	public synchronized void connect() throws DeviceException {
		if (isConnected()) {
			return;
		}
		try {
			port = new SerialPort(portName);
			port.openPort();
			port.setParams(SerialPort.BAUDRATE_115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			port.purgePort(SerialPort.PURGE_RXCLEAR | SerialPort.PURGE_TXCLEAR);
		} catch (SerialPortException e) {
			try {
				if (port.isOpened()) {
					port.closePort();
				}
			} catch (SerialPortException ignored) {
			}
			port = null;
			throw new DeviceException(CommsDeviceTypes.PORT_OPEN_FAILED, portName + ": " + e.getMessage());
		}
	}

	public synchronized boolean isConnected() {
		return port != null && port.isOpened();
	}

	public void write(byte[] bytes) throws DeviceException {
		SerialPort current = port;
		try {
			if (current == null) {
				throw new SerialPortException(portName, "write", SerialPortException.TYPE_PORT_NOT_OPENED);
			}
			current.writeBytes(bytes);
		} catch (SerialPortException e) {
			throw new DeviceException(CommsDeviceTypes.PORT_WRITE_FAILED, portName + ": " + e.getMessage());
		}
	}

	/** Exactly count bytes, or null when they do not arrive within timeoutMs. */
	public byte[] read(int count, int timeoutMs) throws SerialPortException {
		SerialPort current = port;
		if (current == null) {
			throw new SerialPortException(portName, "read", SerialPortException.TYPE_PORT_NOT_OPENED);
		}
		try {
			return current.readBytes(count, timeoutMs);
		} catch (SerialPortTimeoutException e) {
			return null;
		}
	}

	public synchronized void disconnect() {
		try {
			if (isConnected()) {
				port.closePort();
			}
		} catch (SerialPortException e) {
			e.printStackTrace();
		} finally {
			port = null;
		}
	}
}
