/*
 * Defines the platform hardware manager's message codes and a read-only map from each code to a
 * printable name, all inside the code block given by ERROR_CODES_ID.
 */
package com.elvazo.managerPlatformHw;

import com.elvazo.driverUtilities.ErrorCodeBase;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class MsgPlatformHwManager extends ErrorCodeBase {

	public static final int ERROR_CODES_ID = 11;
	
	/**
	 * Each code is ERROR_CODES_ID times 1000 plus an index, so with ID 11 these run from 11001 to
	 * 11004 and stay apart from other ID blocks while indices remain below 1000.
	 */
	public static final int MSG_ID_DEVICEINFO_CHANGE_IN_SYSTEM_SETTINGS_DETECTED = (ERROR_CODES_ID*1000) + 1; 
	public static final int MSG_ID_DEVICEINFO_PLATFORM_MANAGER_INITIALISED = (ERROR_CODES_ID*1000) + 2;
	public static final int MSG_ID_DEVICEINFO_PLATFORM_MANAGER_EMULATED_DEVICE_CHANGE = (ERROR_CODES_ID*1000) + 3;
	public static final int MSG_ID_DEVICEINFO_PLATFORM_MANAGER_EMULATED_SHIMMERS_GQ_CHANGE = (ERROR_CODES_ID*1000) + 4;
	
	public static final Map mMapOfMsgCodes;
    
    static
    {
    	// The TreeMap keeps entries sorted by code, and the unmodifiable wrapper stops callers
    	// from altering the shared table.
    	Map aMap = new TreeMap();
    	aMap.put(MSG_ID_DEVICEINFO_CHANGE_IN_SYSTEM_SETTINGS_DETECTED, "MSG_ID_DEVICEINFO_CHANGE_IN_SYSTEM_SETTINGS_DETECTED") ;
    	aMap.put(MSG_ID_DEVICEINFO_PLATFORM_MANAGER_INITIALISED, "MSG_ID_DEVICEINFO_PLATFORM_MANAGER_INITIALISED") ;
    	aMap.put(MSG_ID_DEVICEINFO_PLATFORM_MANAGER_EMULATED_DEVICE_CHANGE, "MSG_ID_DEVICEINFO_PLATFORM_MANAGER_EMULATED_INFO_SPANS");
    	aMap.put(MSG_ID_DEVICEINFO_PLATFORM_MANAGER_EMULATED_SHIMMERS_GQ_CHANGE, "MSG_ID_DEVICEINFO_PLATFORM_MANAGER_EMULATED_INFO_SHIMMERS");
    	
    	mMapOfMsgCodes = Collections.unmodifiableMap(aMap);
    }

}
