package com.elvazo.driver;

/**
 * Tells configuration bytes read from a device from erased or missing ones.
 */
public final class ConfigBytesValidator {
	private ConfigBytesValidator() {
	}

	/** False for null, empty, or all bytes 0xFF (erased memory). */
	public static boolean isValid(byte[] configBytes) {
		if (configBytes == null || configBytes.length == 0) {
			return false;
		}
		for (byte b : configBytes) {
			if (b != (byte)0xFF) {
				return true;
			}
		}
		return false;
	}
}
