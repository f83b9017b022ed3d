package com.elvazo.driver.bluetooth;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/** The firmware version text a device's Bluetooth radio reports. */
public class BtVersionInfo implements Serializable {
	public String version = "";

	public void parse(byte[] response) {
		version = new String(response, StandardCharsets.US_ASCII).trim();
	}

	@Override
	public String toString() {
		return version;
	}
}
