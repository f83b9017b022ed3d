package com.elvazo.bsl.msp430;

import com.elvazo.bootstraploader.BootstrapLoaderException;
import com.elvazo.driverUtilities.DebugLogger;

import lombok.SneakyThrows;

/**
 * Data packet transceiver to send data to the CPU
 */
public final class Bsl12xPacketSender extends BslTransport {

	/**
	 * Instance of serial port
	 */
	SerialBslPort port = null;

	/**
	 * Debug message/command flag  
	 */
	public boolean debug = false;
	
	/**
	 * Constructor
	 */
	Bsl12xPacketSender() {
		super();
		this.port = new SerialBslPort();
		// Copies debug while it is still false, so the port starts without debug.
		this.port.debug = debug;
	}

	/**
	 * Send packet to CPU and check the ACK
	 * @param data
	 * @param size
	 */
	@SneakyThrows
	public final void sendAndCheckAck(byte[] data, int size) {
		this.sendPacket(data, size);
		byte[] received = this.port.readBytes(1);
		// -112 and -96 are 0x90 and 0xA0 as signed bytes. 0xA0 is reported as 1036 and any other
		// non-0x90 byte as 1037.
		if (received[0] != -112) {
			if (received[0] == -96) {
				throw new BootstrapLoaderException(1036);
			} else {
				StringBuilder msgBx = new StringBuilder();
				msgBx.append("Expected ACK [0x00], Received "
						+ DebugLogger.byteToHexString(received[0]));
				BootstrapLoaderException ex = new BootstrapLoaderException(
						1037);
				ex.errorDetails = msgBx.toString();
				throw ex;
			}
		}
	}

	/**
	 * Send packet of data to CPU using the 1/2/4xx CRC
	 * @param dataBytes
	 * @param length
	 */
	public final void sendPacket(byte[] dataBytes, int length) throws BootstrapLoaderException {
		byte[] ack = new byte[1];
		// Fixed 250-byte buffer, so length can be at most 247 to leave room for the header and two
		// CRC bytes.
		byte[] packet = new byte[250];
		int size = length + 3;
		packet[0] = (byte) 128;
		for (int i = 0; i < length; i++) {
			packet[i + 1] = dataBytes[i];
		}
		BslCrc crc = new BslCrc(MspSeries.SERIES_1_2_4xx);
		crc.resetCrc();
		// Unlike the 5/6xx framing, the checksum covers the 0x80 header as well as the data.
		crc.addBytes(packet, 1 + length);
		// The CRC follows the data, low byte first.
		packet[size - 1] = crc.getCrcHigh();
		packet[size - 2] = crc.getCrcLow();
		// The header byte goes out alone and must be answered with 0x90. The full packet, header
		// included, is then written from index 0.
		this.port.writeData(packet, 1);
		ack = this.port.readBytes(1);
		if (ack[0] != -112) {
			throw new BootstrapLoaderException(1038);
		}
		this.port.writeData(packet, size);
	}
}
