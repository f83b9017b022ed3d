package com.elvazo.managers.registry;

import com.elvazo.driver.DeviceBase;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.collection.DeviceCollection;
import com.elvazo.driver.radio.RadioDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices of the program by address; the other devices (webcams) by unique id.
 */
public class DeviceRegistry {

	public static final Map<String, DeviceBase> devices = new ConcurrentHashMap<String, DeviceBase>();
	private static final Map<String, ShimmerDevice> otherDevices = new ConcurrentHashMap<String, ShimmerDevice>();

	public static void putDevice(String address, DeviceBase device) {
		devices.put(address, device);
	}

	public static DeviceBase getDevice(String address) {
		return devices.get(address);
	}

	public static DeviceCollection getDeviceCollection() {
		return new DeviceCollection(devices.values());
	}

	public static RadioDevice newRadioDevice() {
		return new RadioDevice();
	}

	public static void register(ShimmerDevice device) {
		otherDevices.put(device.uniqueId, device);
	}

	public static ShimmerDevice findDevice(String uniqueId) {
		return otherDevices.get(uniqueId);
	}
}
