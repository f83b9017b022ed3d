package com.elvazo.session;

/**
 * Where a session's data came from: streamed to the PC over Bluetooth, or read from the SD card.
 */
public enum ConnectionType {
	PC_BT("BT"),
	SD("SD");

	private final String label;

	ConnectionType(String label) {
		this.label = label;
	}

	/** The short name shown for the source and used in progress keys. */
	public String getLabel() {
		return label;
	}

	/** The code stored for this source in the study database's Source column. */
	public int getValue() {
		return ordinal();
	}

	/** The name sessions of this source are shown under. */
	public String getDisplayName() {
		return this == SD ? "SD" : "Bluetooth";
	}

	/** Ends the keys of this source's sessions and devices in the data tree, e.g. "3_SD". */
	public String getKeySuffix() {
		return "_" + label;
	}

	public boolean isSd() {
		return this == SD;
	}

	public boolean isBluetooth() {
		return this == PC_BT;
	}
}
