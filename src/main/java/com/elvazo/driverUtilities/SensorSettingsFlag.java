package com.elvazo.driverUtilities;

/** Flags of the sensor settings' config byte (above the two radio-mode bits). */
public enum SensorSettingsFlag {
	HIGH_SPEED(0x04);

	private final int mask;

	SensorSettingsFlag(int mask) {
		this.mask = mask;
	}

	public int getMask() {
		return mask;
	}
}
