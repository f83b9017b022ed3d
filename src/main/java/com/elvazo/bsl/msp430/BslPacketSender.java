package com.elvazo.bsl.msp430;

import com.elvazo.bootstraploader.BootstrapLoaderException;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.driverUtilities.DebugLogger;

import lombok.SneakyThrows;

/**
 * Data packet transceiver to sending data to the CPU 
 */
public final class BslPacketSender extends BslTransport {

	/**
	 * Instance of serial port used by the data packet sender
	 */
	SerialBslPort port = null;
	
	/**
	 * Debug message/command flag  
	 */
	private boolean debug = false;

	/**
	 * Constructor 
	 */
	public BslPacketSender() {
		super();
		this.port = new SerialBslPort();
		this.port.debug = debug;
	}

	/**
	 * Send a packet framed with header, length and CRC, then check the ACK
	 * @param data - data to send in packet
	 * @param chars - length of packet minus metadata
	 */
	@SneakyThrows
	final void sendPacket(byte[] data, int chars) {
		byte[] ack = new byte[1];
		// Frame: 0x80, length low, length high, payload, CRC low, CRC high. That is chars + 5
		// bytes.
		byte[] packet = new byte[chars + 5];
		BslCrc crc = null;
		// The algorithm is chosen from the global MSPBSL_Main.bslMode on every call. The mode must
		// be MODE_MODERN or MODE_LEGACY.
		if (MSPBSL_Main.bslMode == BslMode.MODE_MODERN) {
			crc = new BslCrc(MspSeries.SERIES_5_6xx);
			crc.initCrc((short) 0xFFFF);
		} else if (MSPBSL_Main.bslMode == BslMode.MODE_LEGACY) {
			crc = new BslCrc(MspSeries.SERIES_1_2_4xx);
			crc.resetCrc();
		}
		// The CRC covers only the payload, not the header or the length bytes.
		crc.addBytes(data, chars);
		packet[0] = (byte) 0x80;
		// Length goes low byte first. Example: 33 bytes gives 21 00.
		packet[1] = (byte) chars;
		packet[2] = (byte) (chars >> 8);
		for (int i = 0; i < chars; i++) {
			packet[3 + i] = data[i];
		}
		packet[packet.length - 1] = crc.getCrcHigh();
		packet[packet.length - 2] = crc.getCrcLow();
		this.port.writeData(packet, packet.length);
		ack = this.port.readBytes(1);
		// This framing is acknowledged with 0x00. A 0x90 reply, the legacy acknowledge, gets an
		// extra hint in the details.
		if (ack[0] != 0x00) {
			ShimmerException ex = new BootstrapLoaderException(
					1037);
			int ackUnsigned = ack[0] & 0x00FF;
			if (ackUnsigned == 144) {
				ex.errorDetails = "Possible unsupported firmware? ";
			}
			StringBuilder msgBx = new StringBuilder();
			msgBx.append("Expected ACK [0x00], Received "
					+ DebugLogger.byteToHexString(ack[0]));
			ex.errorDetails = (ex.errorDetails + (msgBx.toString()));
			throw ex;
		}
	}

	/**
	 * Receive packet from CPU modern device firmware
	 * @param length - packet size
	 * @return packet payload
	 */
	final byte[] receivePacket(int length) throws BootstrapLoaderException {
		// Reads a 0x80 header (else 1030) and a 2-byte size (1035 if larger than length). It then
		// reads the payload and a 2-byte CRC (1031 on mismatch). The returned array holds exactly
		// the announced size, which may be less than length.
		byte[] buffer = new byte[length];
		byte[] tmp = new byte[2];
		BslCrc crc = null;
		if (MSPBSL_Main.bslMode == BslMode.MODE_MODERN) {
			crc = new BslCrc(MspSeries.SERIES_5_6xx);
			crc.initCrc((short) 0xFFFF);
		} else if (MSPBSL_Main.bslMode == BslMode.MODE_LEGACY) {
			crc = new BslCrc(MspSeries.SERIES_1_2_4xx);
			crc.resetCrc();
		}
		buffer = this.port.readBytes(1);
		if ((buffer[0] & 0x00FF) != 0x0080) {
			throw new BootstrapLoaderException(
					1030);
		}
		tmp = this.port.readBytes(2);
		// Size is sent low byte first. Example: 05 00 gives 5.
		int packetSize = (tmp[0] & 0xFF) | (tmp[1] << 8 & 0xFF00);
		if (packetSize > length) {
			throw new BootstrapLoaderException(
					1035);
		}
		buffer = this.port.readBytes(packetSize);
		tmp = this.port.readBytes(2);
		int packet = (tmp[0] & 0xFF) | (tmp[1] << 8 & 0xFF00);
		// The received CRC is also little-endian and is checked against the payload only.
		int r = crc.verify(buffer, packetSize, packet & 0xFFFF);
		if (r == 0) {
			throw new BootstrapLoaderException(
					1031);
		}
		return buffer;
	}

	/**
	 * Set the command debug flags
	 * @param state - if true commands verbose mode on 
	 */
	public final void setDebug(boolean state) {
		// Keeps the port's flag in step.
		debug = state;
		this.port.debug = state;
	}
}
