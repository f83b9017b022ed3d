package com.elvazo.session;

/**
 * Where a session's data came from: streamed to the PC over Bluetooth, or read from the SD card.
 */
public enum ConnectionType {
	PC_BT,
	SD
}
