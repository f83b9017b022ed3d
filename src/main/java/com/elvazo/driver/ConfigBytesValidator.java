package com.elvazo.driver;

/**
 * Tells whether configuration bytes read from a device hold a configuration: bytes that are
 * missing, empty or all 0xFF (erased memory) do not.
 */
public final class ConfigBytesValidator {
	private ConfigBytesValidator() {
	}

	public static boolean isValid(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return false;
		}
		for (byte b : bytes) {
			if (b != (byte) 0xFF) {
				return true;
			}
		}
		return false;
	}
}
