package com.elvazo.driverUtilities;

/**
 * A serial port of a paired Bluetooth sensor: the port, the sensor's Bluetooth address and the
 * name the port is shown under.
 */
public class BtComPortEntry {

	public String portName;
	public String macAddress;
	public String friendlyName;
	/** the other port of the pair (e.g. the outgoing one), when the system lists two */
	public String toggleComPort;
	/** The kind of device on the port, when known. */
	public DeviceKind kind;

	public BtComPortEntry(String portName, String macAddress, String friendlyName) {
		this.portName = portName;
		this.macAddress = macAddress;
		this.friendlyName = friendlyName;
	}
}
