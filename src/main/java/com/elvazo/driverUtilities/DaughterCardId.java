package com.elvazo.driverUtilities;

import java.io.Serializable;

/**
 * The id of a device's expansion (daughter) board: board id, revision and special revision; -2 when not known.
 */
public class DaughterCardId implements Serializable {

	public int id = -2;
	public int revision = -2;
	public int specialRevision = -2;

	public DaughterCardId() {
	}

	public DaughterCardId(int id, int revision, int specialRevision) {
		this.id = id;
		this.revision = revision;
		this.specialRevision = specialRevision;
	}

	public DaughterCardId(byte[] bytes) {
		this(bytes[0] & 0xFF, bytes[1] & 0xFF, bytes[2] & 0xFF);
	}

	/** Reads the three bytes id, revision, special revision. */
	public void setFromBytes(byte[] bytes) {
		id = bytes[0] & 0xFF;
		revision = bytes[1] & 0xFF;
		specialRevision = bytes[2] & 0xFF;
	}

	@Override
	public String toString() {
		return id + "." + revision + "." + specialRevision;
	}

	/** The board as text for the device info panel, "N/A" when not known. */
	public String describe() {
		return id < 0 ? "N/A" : toString();
	}
}
