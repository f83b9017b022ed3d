package com.elvazo.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.DevicePacket;

import java.io.Serializable;

/**
 * The heart rate derived from ECG on the device; it is switched by a derived-sensor bit, so it
 * keeps no bytes of its own.
 */
public class EcgToHrSensor implements SensorModule, Serializable {
	public final DevicePacket version;

	public EcgToHrSensor(DevicePacket version) {
		this.version = version;
	}

	@Override
	public void writeConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType) {
	}

	@Override
	public void readConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType) {
	}
}
