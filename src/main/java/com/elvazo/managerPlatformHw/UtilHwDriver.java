/*
 * Resolves a Windows DOS device name, such as a COM port, to its native device path, dropping the
 * leading \Device\ prefix, or returns N/A when the lookup fails.
 */
package com.elvazo.managerPlatformHw;

import com.sun.jna.Native;

public class UtilHwDriver {
	
	public static String QueryDosDevice(String device) {
	    Kernel32 lib = Kernel32.INSTANCE;
	    byte[] result = new byte[65536];
	    int rc = lib.QueryDosDeviceA(device, result, result.length);
	    if (rc != 0) {
	    	String resultStr = Native.toString(result);
	        // For example, \Device\Serial0 becomes Serial0; the length check leaves a bare prefix
	        // unchanged.
	        if(resultStr.startsWith("\\Device\\")
	        		&& resultStr.length()>8){
	        	resultStr = resultStr.substring(8);
	        }
	        return resultStr;
	    } else {
	        int lastError = Native.getLastError();
	        switch (lastError) {
            default:
                System.err.println("QueryDosDevice(" + device + "): " + lastError);
                // fall through
            case 2: // ERROR_FILE_NOT_FOUND
                return "N/A";
            }
        }
    }

}
