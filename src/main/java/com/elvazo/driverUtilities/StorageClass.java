package com.elvazo.driverUtilities;

/** Where a channel's values are kept. */
public enum StorageClass {
	DEFAULT
}
