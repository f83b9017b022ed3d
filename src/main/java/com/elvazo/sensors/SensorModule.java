package com.elvazo.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;

/**
 * A part of a radio sensor that keeps its own settings in the device's configuration bytes.
 */
public interface SensorModule {
	void writeConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType);

	void readConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType);
}
