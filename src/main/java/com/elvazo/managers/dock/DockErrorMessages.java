/*
 * Builds a static, read-only lookup from integer dock error codes to readable messages, filled
 * once by the static initializer when the class loads. Keys are autoboxed Integers in a TreeMap,
 * so iteration runs in ascending code order whatever the insertion order, and code 0 marks no
 * error.
 */
package com.elvazo.managers.dock;

import com.elvazo.driverUtilities.ErrorCodeBase;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class DockErrorMessages extends ErrorCodeBase {
	
	/**
	 * Keys are Integer codes and values are String messages; because the Map type is raw, callers
	 * must cast whatever a lookup returns.
	 */
	public static final Map errorMessages;
	
	static {
		// A second put with the same code would silently replace the earlier message.
		final Map map = new TreeMap();
		
		map.put(3020, "Auto-Read");
		map.put(3030, "DockUART_Port_Exception_Err");
		map.put(3021, "Dock SD scan");
		map.put(3022, "Dock SD copy");
		map.put(3023, "Dock hard reset");
		map.put(3024, "Dock BSL Shimmer");
		map.put(3027, "Calibration File Create");
		map.put(3028, "Calibration Write To File");
		map.put(3080, "Calibration File Not Created");
		map.put(3081, "Could Not Write To Calibration File");
		map.put(3051, "Dock is busy");
		map.put(3052, "Dock COM ports are in use");
		map.put(3053, "SmartDock Error Response");
		map.put(3054, "SmartDock Timeout for command");
		map.put(0, "SHIMMERUART_COMM_ERR_NONE");
		map.put(3060, "DockUART_Port_Exception_Err_Opening");
		map.put(3061, "DockUART_Port_Exception_Err_Closing");
		map.put(3062, "DockUART_Port_Exception_Err_Writing_Data");
		map.put(3063, "DockUART_Port_Exception_Err_Reading_Data");
		map.put(3064, "SmartDock Timeout");
		map.put(3065, "DockUART_Port_Exception_Err_Port_Reader_Start");
		map.put(3066, "DockUART_Port_Exception_Err_Port_Reader_Stop");
		map.put(3070, "Drive path not accessible");
		map.put(3071, "No trial data detected");
		map.put(3072, "No sessions detected");
		map.put(3073, "No data files detected");
		map.put(3074, "Data directory does not exist");
		map.put(3075, "Data file error");
		map.put(3076, "Data files detected incompatible firmware");
		map.put(3077, "Data files detected incompatible hardware");
		// This code sits apart from its 307x neighbours, yet the TreeMap still places it between
		// 3101 and 3200.
		map.put(3170, "Data files detected incompatible software");
		map.put(3078, "Empty data files found");
		map.put(3079, "Data file corrupted");
		map.put(3090, "Failed to set");
		map.put(3091, "Failed to get");
		map.put(3100, "Dock action cancelled by app");
		map.put(3101, "Timeout on Shimmer reboot");
		map.put(3200, "Device failed to enter firmware update mode");
		map.put(3201, "Device failed to reboot, please manually reboot the device");
		map.put(3202, "Timeout");
		map.put(3203, "No device found");
		map.put(3204, "No matching device found");
		map.put(3205, "Unknown Error");
		map.put(3206, "Firmware update interrupted");
		map.put(3207, "Firmware update failed");

		// Through this view, put and remove throw UnsupportedOperationException, and only the view
		// escapes the initializer.
		errorMessages = Collections.unmodifiableMap(map);
	}
	
}
