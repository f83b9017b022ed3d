package com.elvazo.verisense;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.verisense.sensors.BatterySensor;
import com.elvazo.verisense.sensors.LightSensor;
import com.elvazo.verisense.sensors.SkinTempSensor;

import java.io.Serializable;

/**
 * A wearable sensor with light, skin temperature and battery sensors.
 */
public class VerisenseDevice extends ShimmerDevice {

	/** The hardware the device reported; its sensors are built for it. */
	public final Hardware hardware = new Hardware();
	/** The firmware the device reported. */
	public final Firmware firmware = new Firmware();

	public VerisenseDevice() {
		initConfig();
	}

	@Override
	public void initSensors() {
		sensorMap.put(LightSensor.class, new LightSensor(this));
		sensorMap.put(SkinTempSensor.class, new SkinTempSensor(this));
		sensorMap.put(BatterySensor.class, new BatterySensor(this));
	}

	/** The hardware id read from the device; the sensors, whose channels depend on it, are built anew. */
	@Override
	public void setHardwareVersion(int hardwareVersion) {
		super.setHardwareVersion(hardwareVersion);
		hardware.id = hardwareVersion;
		initSensors();
	}

	/**
	 * Whether the battery is measured behind the high divider. The code names no hardware for it:
	 * every hardware but 62 (which has its own divider) once its firmware version has been read.
	 */
	public static boolean usesHighBatteryDivider(int hardwareId, int firmwareVersion) {
		return hardwareId != 62 && firmwareVersion > 0;
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 message) {
	}

	/** A hardware id; -1 until the device reports it. */
	public static class Hardware implements Serializable {
		public int id = -1;

		public boolean isValid() {
			return id >= 0;
		}
	}

	/** A firmware version; 0 until the device reports it. */
	public static class Firmware implements Serializable {
		public int version;
	}
}
