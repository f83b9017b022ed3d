package com.elvazo.sensors;

import com.elvazo.driver.ShimmerDevice;

/**
 * The device clock of a radio ExG device's sensor map.
 */
public class ClockSensor extends SensorModule {

	public ClockSensor(ShimmerDevice device) {
		super(device);
	}
}
