package com.elvazo.radio;

/**
 * The connection state of a Bluetooth device.
 */
public enum BtState {
	DISCONNECTED,
	CONNECTING,
	CONNECTED,
	STREAMING,
	STREAMING_LOGGED_DATA
}
