package com.elvazo.driverUtilities;

/** What the USB bus reports about a device or one of its ports. */
public class UsbDeviceDetails {
	public String productName = "";
	public String description = "";
	public String serialNumber = "";
}
