package com.elvazo.driver;

/**
 * The kinds of connection a device can be reached through.
 */
public enum ConnectionType {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	ALL,
	DOCK,
	BLUETOOTH,
	IEEE802154,
	SD,
	HID,
	USB,
	CLASS
}
