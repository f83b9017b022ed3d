package com.elvazo.driverUtilities;

/**
 * A program version such as "v2.2.11".
 */
public class SoftwareVersion {
	public final String version;

	public SoftwareVersion(String version) {
		this.version = version;
	}
}
