package com.elvazo.driverUtilities;

import java.io.Serializable;

/**
 * The id of the expansion board fitted to a device; -2 when not known.
 */
public class DaughterCardId implements Serializable {

	public int id = -2;

	public DaughterCardId() {
	}

	public DaughterCardId(int id) {
		this.id = id;
	}
}
