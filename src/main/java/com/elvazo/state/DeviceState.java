package com.elvazo.state;

/**
 * The connection state of a device.
 */
public enum DeviceState {
	DISCONNECTED,
	CONNECTING,
	CONNECTED,
	CONFIGURING,
	STREAMING,
	CONNECTION_FAILED,
	CONNECTION_LOST
}
