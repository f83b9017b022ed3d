package com.elvazo.driverUtilities;

/**
 * Whether a channel's value is calibrated into units or left as the raw reading.
 */
public enum CalibrationType {
	CAL,
	UNCAL
}
