package com.elvazo.driverUtilities;

import java.io.Serializable;

/** The expansion board fitted to a device: its id, revision and special revision; -1 when unknown. */
public class DaughterCardId implements Serializable {

	public int expansionBoardId = -1;
	public int expansionBoardRevision = -1;
	public int expansionBoardRevisionSpecial = -1;

	public DaughterCardId() {
	}

	public DaughterCardId(int expansionBoardId, int expansionBoardRevision, int expansionBoardRevisionSpecial) {
		this.expansionBoardId = expansionBoardId;
		this.expansionBoardRevision = expansionBoardRevision;
		this.expansionBoardRevisionSpecial = expansionBoardRevisionSpecial;
	}
}
