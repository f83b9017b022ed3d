package com.elvazo.driverUtilities;

/** The bootloader revision of a span, told apart by its USB product name. */
public enum BslVersion {
	UNKNOWN,
	SPAN_SR1_3_0,
	SPAN_SR1_3_1;

	/** A known revision, whose span the program can open. */
	public boolean isSupported() {
		return this != UNKNOWN;
	}
}
