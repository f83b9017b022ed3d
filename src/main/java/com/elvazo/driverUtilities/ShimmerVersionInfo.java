package com.elvazo.driverUtilities;

/**
 * Names of the hardware versions a device reports (DevicePacket.hardwareVersion).
 */
public final class ShimmerVersionInfo {

	private ShimmerVersionInfo() {
	}

	public static String getHardwareName(int hardwareVersion) {
		switch (hardwareVersion) {
		case 1:
			return "Shimmer2";
		case 2:
			return "Shimmer2R";
		case 3:
			return "Shimmer3";
		case 10:
			return "Shimmer3R";
		case 57:
			return "ExG Sensor";
		case 58:
			return "Software Device";
		default:
			return "Unknown (" + hardwareVersion + ")";
		}
	}
}
