package com.elvazo.driver;

import com.elvazo.driverUtilities.DevicePacket;

/** The device packets (hardware ids) of the webcams the program knows. */
public final class DevicePackets {
	public static final DevicePacket defaultWebcam = new DevicePacket(1004, -1, -1, -1, -1);
	public static final DevicePacket logitechC920 = new DevicePacket(1005, -1, -1, -1, -1);
	public static final DevicePacket logitechC930e = new DevicePacket(1006, -1, -1, -1, -1);
	public static final DevicePacket generalUvc = new DevicePacket(1008, -1, -1, -1, -1);
}
