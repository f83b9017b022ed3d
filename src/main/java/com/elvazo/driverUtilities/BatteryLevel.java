package com.elvazo.driverUtilities;

/**
 * A battery's charge as a band.
 */
public enum BatteryLevel {
	UNKNOWN, LOW, MEDIUM, HIGH;

	/** 1 % or less is unknown, up to 25 % low, below 75 % medium, else high. */
	public static BatteryLevel forPercent(double percent) {
		if (percent <= 1.0) {
			return UNKNOWN;
		} else if (percent <= 25) {
			return LOW;
		}
		return percent < 75 ? MEDIUM : HIGH;
	}
}
