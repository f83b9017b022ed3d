package com.elvazo.comms.wiredProtocol;

/** Bluetooth radio component: its firmware version text. */
public final class BluetoothCommands {
	public static final ProtocolCommand GET_BT_VERSION = new ProtocolCommand("GET_BT_VERSION", 0x03, 0x01);
}
