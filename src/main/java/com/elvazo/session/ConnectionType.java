package com.elvazo.session;

/**
 * Where a session's data came from: streamed to the PC over Bluetooth, or read from the SD card.
 */
public enum ConnectionType {
	PC_BT,
	SD;

	/** The code stored for this source in the study database's Source column. */
	public int getValue() {
		return ordinal();
	}
}
