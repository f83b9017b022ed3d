package com.elvazo.comms.wiredProtocol;

/** Items a device model answers for itself (getValueForCommand/setValueForCommand). */
public final class DeviceCommands {
	/** the device's address: the MAC address item of the wired protocol */
	public static final ProtocolCommand ADDRESS = DeviceInfoCommands.MAC_ADDRESS;
}
