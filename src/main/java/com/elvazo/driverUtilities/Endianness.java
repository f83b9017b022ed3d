package com.elvazo.driverUtilities;

/**
 * The byte order of a channel's raw value: STANDARD is least significant byte first.
 */
public enum Endianness {
	STANDARD
}
