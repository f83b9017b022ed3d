package com.elvazo.driver;

/**
 * Sensors whose groups a device lists by id (the ordinal).
 */
public enum SensorId {
	VBATT
}
