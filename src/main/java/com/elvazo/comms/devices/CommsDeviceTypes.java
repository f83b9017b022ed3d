/*
 * Holds four serial connection error codes and an unmodifiable map from each code to its message,
 * built once when the class loads.
 */
package com.elvazo.comms.devices;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Codes and texts of the errors of the serial connections to devices.
 */
public class CommsDeviceTypes {

	public static final int PORT_OPEN_FAILED = 8101;
	public static final int PORT_WRITE_FAILED = 8102;
	public static final int NO_RESPONSE = 8103;
	public static final int NO_PORT = 8104;

	public static final Map deviceMap;
	static {
		// The TreeMap iterates codes in ascending order; the keys are boxed Integers, so lookups
		// need Integer keys.
		Map map = new TreeMap();
		map.put(PORT_OPEN_FAILED, "The serial port could not be opened");
		map.put(PORT_WRITE_FAILED, "The serial port could not be written");
		map.put(NO_RESPONSE, "The device did not answer");
		map.put(NO_PORT, "No Bluetooth serial port is known for the device");
		// The wrapped map rejects any put with UnsupportedOperationException.
		deviceMap = Collections.unmodifiableMap(map);
	}
}
