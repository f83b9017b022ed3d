package com.elvazo.driverUtilities;

/** The bootloader revision of a span, told apart by its USB product name. */
public enum BslVersion {
	SPAN_SR1_3_0,
	SPAN_SR1_3_1,
	UNKNOWN
}
