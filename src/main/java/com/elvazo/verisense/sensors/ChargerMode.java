package com.elvazo.verisense.sensors;

/**
 * How the battery sensor's charger is driven.
 */
public enum ChargerMode {
	DISABLED
}
