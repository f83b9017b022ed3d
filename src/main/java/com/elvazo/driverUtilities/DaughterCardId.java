package com.elvazo.driverUtilities;

import java.io.Serializable;

/**
 * The id of a device's expansion (daughter) board: board id, revision and special revision.
 */
public class DaughterCardId implements Serializable {

	public int boardId = -1;
	public int revision = -1;
	public int specialRevision = -1;

	public DaughterCardId() {
	}

	public DaughterCardId(byte[] bytes) {
		boardId = bytes[0] & 0xFF;
		revision = bytes[1] & 0xFF;
		specialRevision = bytes[2] & 0xFF;
	}

	@Override
	public String toString() {
		return boardId + "." + revision + "." + specialRevision;
	}
}
