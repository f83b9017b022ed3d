package com.elvazo.driverUtilities;

/**
 * A BLE device found by a scan: its address (with colons) and its advertised name.
 */
public class BleDeviceDetails {

	public String address;
	public String name;

	public BleDeviceDetails(String address, String name) {
		this.address = address;
		this.name = name;
	}
}
