package com.elvazo.driverUtilitiesClosed;

/**
 * The kind of build: FACTORY builds are internal (no analytics), PUBLIC builds are released.
 */
public enum ReleaseType {
	FACTORY,
	PUBLIC;
}
