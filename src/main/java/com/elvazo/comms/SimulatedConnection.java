package com.elvazo.comms;

import com.elvazo.comms.connection.BytesAvailableListener;
import com.elvazo.comms.connection.NativeConnection;
import com.elvazo.driverUtilities.ByteConversion;

import java.nio.ByteOrder;

/** Fake device connection that streams generated samples */
public final class SimulatedConnection extends NativeConnection implements BytesAvailableListener {
	//running sample counter
	private int sampleNumber = 0;

	//fake packets
	private boolean firstPacket = true;
	/**
	 * Every 5-byte sample starts with this header byte.
	 */
	private byte packetHeader = (byte) 0xA5;	//packet header that indicates incoming data (streaming packet)
	boolean active = true;
	int bufferSize = 500;
	transient BytesAvailableListener bytesListener;

	@Override
	public final void connect() {
		//TODO: Handle this
	}

	@Override
	public final void reset() {
		//TODO: Handle this
	}

	@Override
	public final void disconnect() {
		//TODO: Handle this
	}

	@Override
	public final void writeBytes(final byte[] bytes) {
        // [0xA4, 0x01] starts streaming by announcing one byte, whose read launches the stream
        // thread. Needs at least two bytes and a listener already set.
        if (bytes[0] == (byte) 0xA4 && bytes[1] == 0x01) {			//check for a start streaming command, if so start streaming packets
            bytesListener.onBytesAvailable(1);
        }
        // [0xA4, 0x00] clears active, which ends the StreamTask loop. It also resets the counter
        // and firstPacket, so the next start begins again at sample 0.
        if (bytes[0] == (byte) 0xA4 && bytes[1] == 0x00) {			//check for a stop streaming command, then stop streaming packets
            synchronized (this) {
                this.active = false;
                this.sampleNumber = 0;
                this.firstPacket = true;
            }
        }
	}

	@Override
	public final synchronized byte[] readBytes(final int size) {
		// The first read after a start launches StreamTask and returns a single zero byte.
		if (firstPacket) {							//the first read starts the streaming thread and returns a single byte
			firstPacket = false;
            new Thread(new StreamTask(this)).start();
			return new byte[]{(byte) 0};
		} else {
			// 500 bytes hold 100 samples: a header followed by the counter in little endian.
			// Example: sample 1 is A5 01 00 00 00. bufferSize must stay a multiple of sampleSize,
			// and the counter bytes must fit in four.
			final byte[] data = new byte[bufferSize];
			int sampleSize = 5;
			byte[] sample;
			//assemble a buffer of samples
			for (int i = 0; i < bufferSize; i+= sampleSize) {
				sample = ByteConversion.intToByteArray(this.sampleNumber, ByteOrder.LITTLE_ENDIAN);
				final byte[] finalValue = new byte[sampleSize];
				finalValue[0] = this.packetHeader;
	            System.arraycopy(sample, 0, finalValue,1, sample.length);
		        // The counter carries on across buffers until a stop command.
		        this.sampleNumber++;
		        System.arraycopy(finalValue, 0, data, i, finalValue.length);
			}
			return data;
		}
	}

	@Override
	public final boolean isConnected() { return false; }

	@Override
	public final boolean isReady() {
		//TODO: Handle this?
		return false;
	}

	@Override
	public final int getBytesAvailable() {
		//TODO: Handle this?
		return 0;
	}

	@Override
	public final boolean isStreaming() { return  false; }

	/**
	 * The same listener receives the start trigger and every StreamTask notification.
	 */
	@Override
	public final void setBytesAvailableListener(final BytesAvailableListener callback) {			//notified by the streaming thread with the buffer size
		this.bytesListener = callback;
	}

	@Override
	public final void setOptions(final boolean input, final boolean bluetooth) {

	}

	@Override
	public final void onBytesAvailable(final int buffer) {

	}
}
