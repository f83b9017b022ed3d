package com.elvazo.driver;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Codes and texts of the errors of the Bluetooth device drivers.
 */
public class DriverDeviceTypes {

	public static final int BLE_SERVER_UNREACHABLE = 8201;
	public static final int BLE_CONNECT_FAILED = 8202;

	public static final Map deviceMap;
	static {
		Map map = new TreeMap();
		map.put(BLE_SERVER_UNREACHABLE, "The BLE server could not be reached");
		map.put(BLE_CONNECT_FAILED, "The BLE server could not connect the device");
		deviceMap = Collections.unmodifiableMap(map);
	}
}
