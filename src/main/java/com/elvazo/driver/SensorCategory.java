package com.elvazo.driver;

/**
 * The kind of a sensor group.
 */
public enum SensorCategory {
	GENERAL,
	BATTERY
}
