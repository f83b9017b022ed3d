package com.elvazo.sensors;

import com.elvazo.driverUtilities.DevicePacket;

/**
 * The ECG-to-heart-rate entry of a radio ExG device's sensor map, for the device's version.
 */
public class EcgToHrSensor extends SensorModule {
	public final DevicePacket version;

	public EcgToHrSensor(DevicePacket version) {
		super(null);
		this.version = version;
	}
}
