package com.elvazo.comms;

/**
 * A request sent to a device (a configuration or calibration step) and how far it got: the
 * progress code is a percentage, 100 when the request finished.
 */
public class RequestItem {

	public final String deviceId;
	public int progressCode;

	public RequestItem(String deviceId) {
		this.deviceId = deviceId;
	}
}
