package com.elvazo.verisense.sensors;

/**
 * The battery sensor's sampling rate, by the code kept in its configuration byte.
 */
public enum BatteryRate {
	OFF(0, 0.0),
	FREQ_51_2_HZ(1, 51.2);

	public final int code;
	public final double frequency;

	private BatteryRate(int code, double frequency) {
		this.code = code;
		this.frequency = frequency;
	}

	/** The rate of the code; OFF for a code with no rate. */
	public static BatteryRate fromCode(int code) {
		for (BatteryRate rate : values()) {
			if (rate.code == code) {
				return rate;
			}
		}
		return OFF;
	}

	/** OFF for 0 Hz or less, else the slowest rate at least the frequency, or the fastest. */
	public static BatteryRate fromFrequency(double frequency) {
		BatteryRate result = OFF;
		for (BatteryRate rate : values()) {
			result = rate;
			if (frequency <= rate.frequency) {
				break;
			}
		}
		return result;
	}
}
