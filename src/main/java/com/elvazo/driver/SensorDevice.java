package com.elvazo.driver;

/**
 * A device that streams its sensors to the program (over Bluetooth or the radio): besides a
 * device's state it carries the settings of its accelerometer and gyroscope, which the program
 * stores, with its label (getDeviceLabel), when it registers the device.
 */
public abstract class SensorDevice extends ShimmerDevice {

	public MotionSensorConfig accelConfig = new MotionSensorConfig();
	public MotionSensorConfig gyroConfig = new MotionSensorConfig();

	/** The firmware version as text, e.g. "v0.16.3". */
	public String getVersionString() {
		return "v" + devicePacket.firmwareMajor + "." + devicePacket.firmwareMinor + "." + devicePacket.firmwareInternal;
	}

	/** The hardware the device is built on. */
	public long getShimmerType() {
		return hardwareVersion;
	}

	/** The id of the expansion board fitted to the device. */
	public int getExpansionBoardId() {
		return daughterCardId.id;
	}

	public String getDeviceLabel() {
		return deviceName;
	}

	public boolean hasAlgorithm(String name) {
		return getAlgorithm(name) != null;
	}

	/** The register settings of one motion sensor. */
	public static class MotionSensorConfig implements java.io.Serializable {
		public int configValue;
		public int lowPowerMode;
		public int cutoff;
		public int hpfc;
		public int rate;
		public int range;
		public int filter;
	}
}
