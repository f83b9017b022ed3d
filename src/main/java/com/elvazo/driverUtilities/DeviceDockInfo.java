package com.elvazo.driverUtilities;

/**
 * A dock (or span, or Shimmer3R USB device) found on this computer: its id, kind, USB serial,
 * serial ports and SD card drive. The platform scans fill the positional USB ports (comPortA..D)
 * and the drive path; resolvePorts gives them the roles the dock drivers read: A the dock's
 * bootloader (portName), B the dock's UART (uartPortName), C the device's bootloader (comPort),
 * D the device's UART (macAddress).
 */
public class DeviceDockInfo {

	public String dockId = "";
	public DeviceKind kind = DeviceKind.UNKOWN;
	public String serialId = "";
	public UsbDeviceDetails usbDetails;
	public UsbDeviceDetails usbPortA, usbPortB, usbPortC, usbPortD, dfuUsbDetails;
	public String comPortA = "", comPortB = "", comPortC = "", comPortD = "";
	public String drivePath = "";
	public BslVersion bslVersion = BslVersion.UNKNOWN;
	public String logPrefix = "";
	/** slot count of a base (6 or 15), 1 for a single dock */
	public int hardwareVersion = 1;
	public boolean detectedFlag = true;

	public String portName;
	public String uartPortName;
	public String comPort;
	public String macAddress;
	public String sdCardPath;

	public void setKind(DeviceKind kind) {
		this.kind = kind;
	}

	/** Copies the positional ports and the drive into the role fields that are still unset. */
	public void resolvePorts() {
		portName = pick(portName, comPortA);
		uartPortName = pick(uartPortName, comPortB);
		comPort = pick(comPort, comPortC);
		macAddress = pick(macAddress, comPortD);
		sdCardPath = pick(sdCardPath, drivePath);
		logPrefix = serialId;
		hardwareVersion = kind == DeviceKind.BASE15 ? 15 : kind == DeviceKind.BASE6 ? 6 : 1;
	}

	private static String pick(String role, String found) {
		return role != null && !role.isEmpty() ? role : found != null && !found.isEmpty() ? found : role;
	}

	@Override
	public String toString() {
		return dockId + " " + kind + " serial " + serialId + " ports " + portName + " " + uartPortName + " " + comPort + " "
				+ macAddress + " SD " + sdCardPath;
	}
}
