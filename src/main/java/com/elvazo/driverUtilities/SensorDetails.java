package com.elvazo.driverUtilities;

/**
 * A sensor of a device as the live-data tree lists it: its keys, label, source and whether it is
 * connected.
 */
public class SensorDetails {
	public String deviceKey = "";
	public String shimmerKey = "";
	public String label = "";
	public String source = "";
	public boolean isConnected;

	public SensorDetails(String deviceKey, String shimmerKey, String label, String source, boolean isConnected) {
		this.deviceKey = deviceKey;
		this.shimmerKey = shimmerKey;
		this.label = label;
		this.source = source;
		this.isConnected = isConnected;
	}
}
