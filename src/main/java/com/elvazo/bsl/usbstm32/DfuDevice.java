package com.elvazo.bsl.usbstm32;

/**
 * A device in DFU mode as the programmer tool lists it.
 */
public final class DfuDevice {

	/** The tool's port name, e.g. USB1 */
	private final String port;

	private final String serialNumber;

	public DfuDevice(String port, String serialNumber) {
		this.port = port;
		this.serialNumber = serialNumber;
	}

	public String getPort() {
		return port;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
