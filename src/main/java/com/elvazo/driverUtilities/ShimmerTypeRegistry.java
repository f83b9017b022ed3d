package com.elvazo.driverUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the device types whose configuration is stored in a table of their own
 * ("<name>_Config"), by stored Shimmer type and by hardware version. Types not listed here keep
 * theirs in a table named after the device.
 */
public final class ShimmerTypeRegistry {

	public static final Map<Integer, String> typeNames = new HashMap<Integer, String>();
	public static final Map<Integer, String> appCodeNames = new HashMap<Integer, String>();

	static {
		typeNames.put(1002, DeviceKind.KEYBOARD_AND_MOUSE.getLabel());
		typeNames.put(1007, DeviceKind.HOST_CPU_USAGE.getLabel());
		typeNames.put(1009, DeviceKind.KEYBOARD.getLabel());
		appCodeNames.putAll(typeNames);
	}

	private ShimmerTypeRegistry() {
	}
}
