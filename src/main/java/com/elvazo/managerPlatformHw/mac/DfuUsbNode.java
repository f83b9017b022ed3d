package com.elvazo.managerPlatformHw.mac;

/** A USB device in DFU mode as ioreg lists it: its serial number and location id. */
public class DfuUsbNode {

	public final String serial;
	public final String location;

	public DfuUsbNode(String serial, String location) {
		this.serial = serial;
		this.location = location;
	}
}
