package com.elvazo.driver;

import com.elvazo.driverUtilities.DevicePacket;

/**
 * Features of the SD log firmware (identifier 3), each from the firmware version that brought it.
 */
public enum Capability {
	/** Synchronised logging writes a 5-byte offset at the start of each 512-byte block. */
	OFFSET_IN_LOG(3, 0, 8, 0),
	/** As OFFSET_IN_LOG, with a 9-byte offset. */
	OFFSET_IN_LOG_EXTENDED(3, 0, 16, 0);

	public final DevicePacket since;

	Capability(int firmwareIdentifier, int major, int minor, int internal) {
		since = new DevicePacket(firmwareIdentifier, major, minor, internal);
	}
}
