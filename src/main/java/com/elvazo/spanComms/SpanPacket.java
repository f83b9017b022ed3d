package com.elvazo.spanComms;

/**
 * A mote packet as the span carries it: destination (2 bytes), source (2), payload length (1),
 * group (1), AM type (1), then the payload.
 */
public class SpanPacket {
	private static final int HEADER = 7;
	private final byte[] data;

	public SpanPacket(int size) {
		this.data = new byte[size];
	}

	/** Where payload byte index sits in the packet. */
	public static int dataOffset(int index) {
		return HEADER + index;
	}

	public void setDestination(int dest) {
		data[0] = (byte) (dest >> 8);
		data[1] = (byte) dest;
	}

	public void setLength(short length) {
		data[4] = (byte) length;
	}

	public void setType(short type) {
		data[6] = (byte) type;
	}

	public void setData(byte[] src, int srcOffset, int destOffset, int length) {
		System.arraycopy(src, srcOffset, data, destOffset, length);
	}

	public byte[] getData() {
		return data;
	}
}
