/*
 * Drives a target's bootstrap loader by building command byte arrays and exchanging them through
 * one BslPacketSender created in the constructor. Each command goes out with sendPacket and is
 * answered by receivePacket. A reply whose first byte is 59 carries a status in its second byte:
 * zero means success, and anything else becomes a BootstrapLoaderException through mapErrorCode.
 * readVersion also accepts a reply starting with 58, whose bytes it turns into text. Any other
 * first byte gives error 1010.
 */
package com.elvazo.bsl.msp430;

import com.elvazo.bootstraploader.BootstrapLoaderException;

/**
 * TiMSP bootstrap loader
 */
public final class Msp430Bsl extends BslDevice {
	
	/**
	 * Flipped only after toggleMode's command succeeds, so a failed command leaves it unchanged.
	 */
	public boolean toggleFlag = true;
	private BslPacketSender transport = null;
	
	/**
	 * Constructor
	 */
	public Msp430Bsl()
	{
		// The transport takes the debugMode value current at construction; setTestState updates
		// both later.
		this.transport = new BslPacketSender();
		this.transport.setDebug(debugMode);
	}
	
	public final void toggleMode() throws BootstrapLoaderException {
		byte[] loc_cmd_data = { 19 };
		sendCommand(loc_cmd_data, 1);
		if (toggleFlag) {
			toggleFlag = false;
		} else {
			toggleFlag = true;
		}
	}

	public final void setAddress(int addr) throws BootstrapLoaderException {
		byte[] cmdBytes = new byte[4];
		cmdBytes[0] = 18;
		// Address goes little-endian in three bytes, so 0x012345 is sent as 45 23 01; bits above
		// 24 are dropped.
		cmdBytes[1] = (byte) addr;
		cmdBytes[2] = (byte) (addr >>> 8);
		cmdBytes[3] = (byte) (addr >>> 16);
		sendCommand(cmdBytes, cmdBytes.length);
	}
	
	@Override
	public final void unlockWithDefaultPassword() throws BootstrapLoaderException
	{
		byte[] pwdBytes = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

		// One command byte followed by the 32 bytes of pwdBytes.
		byte[] packetBytes = new byte[33];
		
		packetBytes[0] = 17;
		int i = 0;
		while (i < 32) {
			packetBytes[i + 1] = pwdBytes[i];
			i++;
		}
		sendCommand(packetBytes, packetBytes.length);
	}
	
	@Override
	public final void eraseCheck() throws BootstrapLoaderException {
		byte[] eraseSegmentCommand = { 21 };
		byte[] receiveBuffer = new byte[2];

		// The erase check sends only the command byte and expects a two-byte status reply.
		this.transport.sendPacket(eraseSegmentCommand,
				eraseSegmentCommand.length);
		receiveBuffer = this.transport.receivePacket(2);

		if (receiveBuffer[0] == 59) {
			if (receiveBuffer[1] != 0) {
				throw new BootstrapLoaderException(mapErrorCode(receiveBuffer[1]));
			} else {
				return;
			}
		} else {
			throw new BootstrapLoaderException(1010);
		}
	}

	/**
	 * Map a BSL status byte to an error code
	 */
	private static int mapErrorCode(int errorCode)
	{
		// Codes 1 to 8 become 1001 to 1008, 0 stays 0, and any other value passes through
		// unchanged. Because callers pass a signed byte, a status of 0xFF arrives here as -1.
		int mappedErrorCode;
		if (errorCode == 0) {
			mappedErrorCode = 0;
		} else if (errorCode == 1) {
			mappedErrorCode = 1001;
		} else if (errorCode == 2) {
			mappedErrorCode = 1002;
		} else if (errorCode == 3) {
			mappedErrorCode = 1003;
		} else if (errorCode == 4) {
			mappedErrorCode = 1004;
		} else if (errorCode == 5) {
			mappedErrorCode = 1005;
		} else if (errorCode == 6) {
			mappedErrorCode = 1006;
		} else if (errorCode == 7) {
			mappedErrorCode = 1007;
		} else if (errorCode == 8) {
			mappedErrorCode = 1008;
		} else {
			mappedErrorCode = errorCode;
		}
		return mappedErrorCode;
	}

	@Override
	public final void readVersion() throws BootstrapLoaderException {
		// Cleared first, so a status reply leaves the version empty.
		bslVersion = "";
		byte[] receiveBuffer = new byte[5];
		byte[] cmdBytes = { 25 };

		this.transport.sendPacket(cmdBytes, cmdBytes.length);
		receiveBuffer = this.transport.receivePacket(5);

		if (receiveBuffer[0] == (59)) {
			if (receiveBuffer[1] != 0) {
				throw new BootstrapLoaderException(mapErrorCode(receiveBuffer[1]));
			} else {
				return;
			}
		} else if (receiveBuffer[0] == 58) {

			bslVersion = (new StringBuilder())
					.append(bslVersion)
					.append((char) ((48 + (receiveBuffer[1] >> 4 & 0x000f))))
					.toString();
			bslVersion = (new StringBuilder())
					.append(bslVersion)
					.append((char) ((48 + (receiveBuffer[1] & 0x000f))))
					.toString();
			bslVersion = (new StringBuilder()).append(bslVersion).append(".").toString();

			bslVersion = (new StringBuilder())
					.append(bslVersion)
					.append((char) ((48 + (receiveBuffer[2] >> 4 & 0x000f))))
					.toString();
			bslVersion = (new StringBuilder())
					.append(bslVersion)
					.append((char) ((48 + (receiveBuffer[2] & 0x000f))))
					.toString();
			bslVersion = (new StringBuilder()).append(bslVersion).append(".").toString();

			bslVersion = (new StringBuilder())
					.append(bslVersion)
					.append((char) ((48 + (receiveBuffer[3] >> 4 & 0x000f))))
					.toString();
			bslVersion = (new StringBuilder())
					.append(bslVersion)
					.append((char) ((48 + (receiveBuffer[3] & 0x000f))))
					.toString();
			bslVersion = (new StringBuilder()).append(bslVersion).append(".").toString();

			bslVersion = (new StringBuilder())
					.append(bslVersion)
					.append((char) ((48 + (receiveBuffer[4] >> 4 & 0x000f))))
					.toString();
			bslVersion = (new StringBuilder())
					.append(bslVersion)
					.append((char) ((48 + (receiveBuffer[4] & 0x000f))))
					.toString();
		} else {
			throw new BootstrapLoaderException(1010);
		}
	}
	
	@Override
	public final void programData(byte[] data, int startingAddress, int length)
			throws BootstrapLoaderException {
		// Data goes in chunks of at most 240 bytes: a length of 500 gives chunks of 240, 240 and
		// 20 at startingAddress, +240 and +480. A length of zero or less sends nothing.
		int numBytesRemaining = length;
		int index = 0;
		int currentAddress = startingAddress;
		while (numBytesRemaining > 0) {
			int numBytesToSend = 240;
			if (numBytesRemaining <= 240) {
				numBytesToSend = numBytesRemaining;
			}
			// Each packet is command 16, the three-byte little-endian address, then the chunk.
			byte[] dataToSend = new byte[4 + numBytesToSend];
			dataToSend[0] = 16;
			dataToSend[1] = (byte) (0xFF & (currentAddress & 0xFF));
			dataToSend[2] = (byte) ((currentAddress & 0xFFFF) >> 8);
			dataToSend[3] = (byte) ((currentAddress & 0xFFFFFF) >> 16);
			for (int i = 0; i < numBytesToSend; i++) {
				dataToSend[i + 4] = data[index++];
			}

			sendCommand(dataToSend, 4 + numBytesToSend);

			numBytesRemaining -= numBytesToSend;
			currentAddress += numBytesToSend;
		}
	}

	/**
	 * Shared request and status-reply step for all commands except erase check and version read.
	 */
	private void sendCommand(byte[] cmdBytes, int length) throws BootstrapLoaderException {
		byte[] receiveBuffer = new byte[2];

		this.transport.sendPacket(cmdBytes, length);
		receiveBuffer = this.transport.receivePacket(2);
		if (receiveBuffer[0] == 59) {
			if (receiveBuffer[1] != 0)
				throw new BootstrapLoaderException(mapErrorCode(receiveBuffer[1]));
		} else {
			throw new BootstrapLoaderException(
					1010);
		}
	}

	public final void sendRaw(byte[] msg, int len) {
		// Sends the packet without reading a status reply. sendPacket still waits for its single
		// ACK byte.
		this.transport.sendPacket(msg, len);
	}

	@Override
	public final void setTestState(boolean state) {
		debugMode = state;
		this.transport.setDebug(state);
	}

	@Override
	public final SerialBslPort getPort() {
		// The same port object carries every packet this loader sends.
		return this.transport.port;
	}
}
