package com.elvazo.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;

/**
 * A sensor of a device's sensor map that writes and reads its own part of the device's
 * configuration bytes (through the sensor's writeConfig/readConfig hooks).
 */
public abstract class SensorModule extends AbstractSensor {

	public SensorModule(ShimmerDevice device) {
		super((SensorType) null, device);
	}

	public void writeConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType) {
		writeConfig(device, configBytes, connectionType);
	}

	public void readConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType) {
		readConfig(device, configBytes, connectionType);
	}
}
