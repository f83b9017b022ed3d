package com.elvazo.driverUtilities;

/** How a channel's value is stored in a device's bytes. */
public enum DataFormat {
	UINT64
}
