package com.elvazo.managers.registry;

import com.elvazo.driver.ShimmerDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The devices the program has made, by unique id. */
public final class DeviceRegistry {
	private static final Map<String, ShimmerDevice> devices = new ConcurrentHashMap<>();

	public static void register(ShimmerDevice device) {
		devices.put(device.uniqueId, device);
	}

	public static ShimmerDevice findDevice(String uniqueId) {
		return devices.get(uniqueId);
	}
}
