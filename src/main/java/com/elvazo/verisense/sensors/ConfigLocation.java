package com.elvazo.verisense.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.sensors.AbstractSensor;

/**
 * Where a sensor's setting sits in the device's configuration bytes over a connection: the byte
 * index (-1 when the connection has none) and the mask of its bits.
 */
public class ConfigLocation {

	public int index = -1;
	public int mask;

	/**
	 * Like the light and skin temperature settings, the battery rate is kept in the SD
	 * configuration only: in the whole byte BatterySensor.defaultRegister.
	 */
	public ConfigLocation(AbstractSensor sensor, ShimmerDevice parent, ConnectionType connectionType) {
		if (sensor instanceof BatterySensor && connectionType == ConnectionType.SD) {
			index = BatterySensor.defaultRegister;
			mask = 0xFF;
		}
	}
}
