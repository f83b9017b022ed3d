package com.elvazo.comms.wiredProtocol;

/** The settings memory area. */
public final class SettingsCommands {
	public static final ProtocolCommand SENSOR_CONFIG = new ProtocolCommand("SENSOR_CONFIG", 0x01, 0x11);
}
