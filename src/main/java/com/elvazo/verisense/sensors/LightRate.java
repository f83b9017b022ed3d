package com.elvazo.verisense.sensors;

/**
 * The light sensor's stored rate, by the code kept in its configuration byte.
 */
public enum LightRate {
	NOT_STORED(0, 0.0);

	public final Integer code;
	public final double rate;

	private LightRate(int code, double rate) {
		this.code = code;
		this.rate = rate;
	}

	/** The rate of the code; NOT_STORED for a code with no rate known. */
	public static LightRate fromCode(int code) {
		for (LightRate lightRate : values()) {
			if (lightRate.code == code) {
				return lightRate;
			}
		}
		return NOT_STORED;
	}
}
