package com.elvazo.driverUtilities;

import java.io.Serializable;

/**
 * The expansion board of a device: its id, revision and special revision (-1 unread, -2 none).
 */
public class DaughterCardId implements Serializable {
	public int id = -1;
	public int revision = -1;
	public int revisionSpecial = -1;

	public DaughterCardId() {
	}

	public DaughterCardId(int id, int revision, int revisionSpecial) {
		this.id = id;
		this.revision = revision;
		this.revisionSpecial = revisionSpecial;
	}

	/** Reads the three bytes id, revision, special revision. */
	public void setFromBytes(byte[] bytes) {
		id = bytes[0] & 0xFF;
		revision = bytes[1] & 0xFF;
		revisionSpecial = bytes[2] & 0xFF;
	}
}
