package com.elvazo.verisense;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.verisense.sensors.LightSensor;
import com.elvazo.verisense.sensors.SkinTempSensor;

/**
 * A wearable sensor with light and skin temperature sensors.
 */
public class VerisenseDevice extends ShimmerDevice {

	public VerisenseDevice() {
		initConfig();
	}

	@Override
	public void initSensors() {
		sensorMap.put(LightSensor.class, new LightSensor(this));
		sensorMap.put(SkinTempSensor.class, new SkinTempSensor(this));
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 message) {
	}
}
