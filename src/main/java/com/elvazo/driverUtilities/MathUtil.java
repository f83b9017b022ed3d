package com.elvazo.driverUtilities;

/**
 * Small numeric helpers.
 */
public final class MathUtil {

	/** The value, moved into min..max. */
	public static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
