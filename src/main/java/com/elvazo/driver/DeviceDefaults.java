package com.elvazo.driver;

import com.elvazo.driverUtilities.DevicePacket;

/** The device packet of a device whose hardware is not known: every version "any". */
public final class DeviceDefaults {
	public static final DevicePacket DEFAULT_DEVICE_PACKET = new DevicePacket();
}
