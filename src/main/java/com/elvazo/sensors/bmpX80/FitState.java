package com.elvazo.sensors.bmpX80;

/**
 * Whether a device has a pressure sensor fitted, as its calibration block shows.
 */
public enum FitState {
	UNKNOWN,
	FITTED,
	NOT_FITTED
}
