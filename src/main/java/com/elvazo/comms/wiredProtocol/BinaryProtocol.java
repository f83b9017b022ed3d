package com.elvazo.comms.wiredProtocol;

import com.elvazo.serial.SerialPortConnection;

import java.util.Arrays;

import jssc.SerialPortException;
import jssc.SerialPortTimeoutException;

/**
 * The binary UART protocol of a docked device. Every exchange is one frame each way:
 * <pre>
 *   host:   24 op len component property args... crcL crcH     op 01 read, 02 write, 03 command
 *   device: 24 rc len [component property data...] crcL crcH   rc 82 data, FF ack, FE refused
 * </pre>
 * len counts the bytes between it and the CRC; the CRC is CRC-16/CCITT (0x1021, init FFFF) over
 * all bytes before it. Memory reads and writes carry a 2-byte little-endian address and a length
 * byte (at most 128 bytes) before the data. The port is opened by the first exchange of an operation
 * and released (reconnect) when the operation ends, so an open port means the device is busy; closePort
 * closes the protocol itself (isClosed) until the next exchange.
 */
public class BinaryProtocol {

	public static final int OP_READ = 0x01, OP_WRITE = 0x02, OP_COMMAND = 0x03;
	public static final int RC_DATA = 0x82, RC_ACK = 0xFF, RC_REFUSED = 0xFE;
	/** largest memory block of one exchange */
	public static final int MAX_BLOCK = 128;

	public final String portName;
	public String dockId;
	public int dockIndex = -1;
	public boolean reconnectPending = false;
	public boolean pendingReset = false;
	private final SerialPortConnection connection;
	private volatile boolean busy = false;
	private volatile boolean closed = false;
	private int timeoutMs = 1000;

	public BinaryProtocol(String portName, String dockId, SerialPortConnection connection) {
		this.portName = portName;
		this.dockId = dockId;
		this.connection = connection;
	}

	public static int crc16(byte[] data, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++) {
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
			}
		}
		return crc;
	}

	/** A whole frame: 24 op len payload crc. */
	public static byte[] frame(int op, byte[] payload) {
		byte[] f = new byte[payload.length + 5];
		f[0] = 0x24;
		f[1] = (byte) op;
		f[2] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 3, payload.length);
		int crc = crc16(f, payload.length + 3);
		f[f.length - 2] = (byte) crc;
		f[f.length - 1] = (byte) (crc >> 8);
		return f;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + (b == null ? 0 : b.length));
		if (b != null) {
			System.arraycopy(b, 0, r, a.length, b.length);
		}
		return r;
	}

	private WiredProtocolException error(int operationCode, int errorCode, String details) {
		WiredProtocolException e = new WiredProtocolException(dockId, dockIndex, operationCode, errorCode);
		e.portName = portName;
		e.errorMessage = details;
		return e;
	}

	/**
	 * Sends one frame and returns the data of the reply (after component and property), or an
	 * empty array for an acknowledgement.
	 */
	public synchronized byte[] transact(int op, ProtocolCommand command, byte[] args, int operationCode) throws WiredProtocolException {
		busy = true;
		try {
			connection.open();
			closed = false;
			connection.purge();
			connection.write(frame(op, concat(new byte[] { (byte) command.component, (byte) command.property }, args)));
			byte[] head = connection.read(3, timeoutMs);
			if (head[0] != 0x24) {
				throw error(operationCode, 7014, "bad start byte " + (head[0] & 0xFF));
			}
			byte[] rest = connection.read((head[2] & 0xFF) + 2, timeoutMs);
			byte[] whole = concat(head, rest);
			int crc = crc16(whole, whole.length - 2);
			if ((whole[whole.length - 2] & 0xFF) != (crc & 0xFF) || (whole[whole.length - 1] & 0xFF) != (crc >> 8)) {
				throw error(operationCode, 7014, "CRC");
			}
			int rc = head[1] & 0xFF;
			if (rc == RC_REFUSED) {
				throw error(operationCode, 7015, command.name);
			}
			if (rc == RC_ACK) {
				return new byte[0];
			}
			if (rc != RC_DATA || rest.length < 4 || rest[0] != (byte) command.component || rest[1] != (byte) command.property) {
				throw error(operationCode, 7014, command.name);
			}
			return Arrays.copyOfRange(rest, 2, rest.length - 2);
		} catch (SerialPortTimeoutException ex) {
			throw error(operationCode, 7013, command.name);
		} catch (SerialPortException ex) {
			throw error(operationCode, 7012, ex.getMessage());
		} finally {
			busy = false;
		}
	}

	public byte[] sendAndReceive(ProtocolCommand command, int operationCode, byte[] args) throws WiredProtocolException {
		return transact(OP_READ, command, args, operationCode);
	}

	public boolean sendCommand(ProtocolCommand command) throws WiredProtocolException {
		return sendCommand(command, null, 7036);
	}

	public boolean sendCommand(ProtocolCommand command, byte[] args, int operationCode) throws WiredProtocolException {
		transact(OP_COMMAND, command, args, operationCode);
		return true;
	}

	/** The MAC address as 12 upper-case hex digits. */
	public String readMacId() throws WiredProtocolException {
		byte[] mac = sendAndReceive(DeviceInfoCommands.MAC_ADDRESS, 7021, null);
		StringBuilder text = new StringBuilder();
		for (byte b : mac) {
			text.append(String.format("%02X", b & 0xFF));
		}
		return text.toString();
	}

	private static long littleEndian(byte[] data) {
		long value = 0;
		for (int i = data.length - 1; i >= 0; i--) {
			value = (value << 8) | (data[i] & 0xFF);
		}
		return value;
	}

	/** Milliseconds since 1970 on the device's clock. */
	public long readRealTimeClock() throws WiredProtocolException {
		return littleEndian(sendAndReceive(DeviceInfoCommands.REAL_TIME_CLOCK, 7024, null));
	}

	/** When the device's configuration was last written, ms since 1970. */
	public long readConfigTime() throws WiredProtocolException {
		return littleEndian(sendAndReceive(DeviceInfoCommands.CONFIG_TIME, 7025, null));
	}

	/** Firmware id, major (2 bytes LE), minor, internal. */
	public byte[] readFirmwareVersion() throws WiredProtocolException {
		byte[] version = sendAndReceive(DeviceInfoCommands.FIRMWARE_VERSION, 7020, null);
		if (version.length < 5) {
			throw error(7020, 7014, "firmware version");
		}
		return version;
	}

	private static byte[] address(int address, int length) {
		return new byte[] { (byte) address, (byte) (address >> 8), (byte) length };
	}

	/** length bytes of the memory area of command from address. */
	public byte[] readMemory(ProtocolCommand command, int address, int length, int operationCode) throws WiredProtocolException {
		byte[] data = transact(OP_READ, command, address(address, length), operationCode);
		if (data.length != length) {
			throw error(operationCode, 7014, data.length + " of " + length + " bytes");
		}
		return data;
	}

	public void writeMemory(ProtocolCommand command, int address, byte[] data, int operationCode) throws WiredProtocolException {
		transact(OP_WRITE, command, concat(address(address, data.length), data), operationCode);
	}

	/** A block of the configuration memory. */
	public byte[] readMemory(int address, int length) throws WiredProtocolException {
		return readMemory(DeviceInfoCommands.INFOMEM, address, length, 7031);
	}

	public void writeMemory(int address, byte[] data) throws WiredProtocolException {
		writeMemory(DeviceInfoCommands.INFOMEM, address, data, 7032);
	}

	public void writeExpBoardMemory(int address, byte[] data) throws WiredProtocolException {
		writeMemory(ExpansionBoardCommands.MEMORY, address, data, 7033);
	}

	public void writeDaughterCardId(int address, byte[] data) throws WiredProtocolException {
		writeMemory(ExpansionBoardCommands.DAUGHTER_CARD_ID, address, data, 7034);
	}

	public com.elvazo.driverUtilities.DaughterCardId readDaughterCardId() throws WiredProtocolException {
		return new com.elvazo.driverUtilities.DaughterCardId(readMemory(ExpansionBoardCommands.DAUGHTER_CARD_ID, 0, 3, 7035));
	}

	public com.elvazo.driverUtilities.DaughterCardId readExpansionBoardInfo() throws WiredProtocolException {
		return readDaughterCardId();
	}

	public byte[] readProperty(UartProperty property, byte[] args) throws WiredProtocolException {
		return transact(OP_READ, property.command, args, 7026);
	}

	public void writeProperty(UartProperty property, byte[] value) throws WiredProtocolException {
		transact(OP_WRITE, property.command, value, 7027);
	}

	/** Longer replies are waited for when the dock is busy with other work. */
	public void setFlags(boolean enable, boolean longTimeout) {
		timeoutMs = enable && longTimeout ? 3000 : 1000;
	}

	public boolean isOpen() {
		return connection.isOpen();
	}

	public boolean isPortOpen() {
		return isOpen();
	}

	public boolean isConnected() {
		return isOpen();
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean isPortBusy() {
		return busy;
	}

	public boolean isOperationInProgress() {
		return busy;
	}

	public void closePort() throws WiredProtocolException {
		closed = true;
		connection.close();
	}

	/** Closes the port so the next exchange opens it afresh. */
	public synchronized void reconnect() throws WiredProtocolException {
		reconnectPending = false;
		connection.close();
	}

	public void reset() throws WiredProtocolException {
		pendingReset = false;
		connection.close();
	}
}
