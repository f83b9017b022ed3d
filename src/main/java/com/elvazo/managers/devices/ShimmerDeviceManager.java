package com.elvazo.managers.devices;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.svreg.Svreg;

import java.util.concurrent.ConcurrentSkipListMap;

/** The devices the program knows, by MAC id, whichever dock or radio found them. */
public class ShimmerDeviceManager {

	private static final ConcurrentSkipListMap<String, ShimmerDevice> devices = new ConcurrentSkipListMap<String, ShimmerDevice>();

	public static ShimmerDevice getDevice(String macId) {
		return macId == null ? null : devices.get(macId);
	}

	public static void addDevice(ShimmerDevice device) {
		devices.put(device.getMacId(), device);
	}

	public static ConcurrentSkipListMap<String, ShimmerDevice> getAllDevices() {
		return devices;
	}

	public static ConcurrentSkipListMap<String, ShimmerDevice> getMapOfShimmers() {
		return devices;
	}

	public static ConcurrentSkipListMap<String, ShimmerDevice> getDeviceMap() {
		return devices;
	}

	/** Makes and registers the device for a docked hardware id 58 found in a slot. */
	public static ShimmerDevice createDockedDevice(String dockId, int slotNumber, String macId, ConnectionType connectionType) {
		ShimmerDevice device = new Svreg(dockId, slotNumber, macId, connectionType);
		if (macId != null) {
			devices.put(macId, device);
		}
		return device;
	}
}
