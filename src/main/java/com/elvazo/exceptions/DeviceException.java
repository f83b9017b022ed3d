package com.elvazo.exceptions;

/**
 * An error of a device connection (serial port, BLE server); its code's text is in
 * CommsDeviceTypes.deviceMap or DriverDeviceTypes.deviceMap.
 */
public class DeviceException extends ShimmerException {

	public DeviceException(String errorMessage) {
		super(0, errorMessage);
	}

	public DeviceException(int errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}
}
