package com.elvazo.sensors;

import com.elvazo.driverUtilities.DevicePacket;

/**
 * The GSR entry of a radio ExG device's sensor map: the range setting, for the device's version.
 */
public class MagRangeTables extends SensorModule {
	public final DevicePacket version;
	public int range;

	public MagRangeTables(DevicePacket version) {
		super(null);
		this.version = version;
	}
}
