package com.elvazo.sensors;

/**
 * Turns battery ADC counts into voltages and charge.
 */
public final class BatteryCalculator {

	/** The divider the battery is measured behind on hardware 62. */
	public static final double DIVIDER = 1.988;
	/** A single lithium cell's voltage when empty and when full, in mV. */
	public static final double EMPTY_MILLIVOLTS = 3200.0;
	public static final double FULL_MILLIVOLTS = 4200.0;

	private BatteryCalculator() {
	}

	/** The ADC input in mV for the count. */
	public static double calculateVoltage(int count, BatteryMonitor monitor) {
		return count * monitor.referenceMillivolts / monitor.maxCount;
	}

	/** The charge in percent for a count of the 12-bit ADC behind the divider, from empty to full; NaN for no count. */
	public static double calculatePercentage(int count) {
		if (count < 0) {
			return Double.NaN;
		}
		double millivolts = calculateVoltage(count, BatteryMonitor.forHardware(null)) * DIVIDER;
		double percent = (millivolts - EMPTY_MILLIVOLTS) / (FULL_MILLIVOLTS - EMPTY_MILLIVOLTS) * 100.0;
		return Math.max(0.0, Math.min(100.0, percent));
	}
}
