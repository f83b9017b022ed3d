package com.elvazo.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;

import java.io.Serializable;

/**
 * The device clock; its rate is kept in the shared sampling-rate bytes, so it has none of its own.
 */
public class ClockSensor implements SensorModule, Serializable {
	public final ShimmerDevice device;

	public ClockSensor(ShimmerDevice device) {
		this.device = device;
	}

	@Override
	public void writeConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType) {
	}

	@Override
	public void readConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType) {
	}
}
