package net.ralrero.moteif;

/** A message of the mote network: its active-message (AM) type and its payload. */
public class TinyMessage {
	private final int amType;
	private final byte[] data;

	public TinyMessage(int amType, byte[] data) {
		this.amType = amType;
		this.data = data;
	}

	public int getAmType() {
		return amType;
	}

	public byte[] getData() {
		return data;
	}
}
