package com.elvazo.managerPlatformHw;

import com.sun.jna.Library;
import com.sun.jna.Native;

/** The one call of Windows' kernel32 this package uses (loaded on first use; Windows only). */
public interface Kernel32 extends Library {

	Kernel32 INSTANCE = Native.load("kernel32", Kernel32.class);

	/** Writes the target path of an MS-DOS device name (e.g. "COM3") into buffer; 0 on failure. */
	int QueryDosDeviceA(String deviceName, byte[] buffer, int bufferLength);
}
