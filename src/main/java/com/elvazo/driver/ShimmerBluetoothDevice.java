package com.elvazo.driver;

import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DevicePacket;

/**
 * A Shimmer device that streams over Bluetooth.
 */
public abstract class ShimmerBluetoothDevice extends ShimmerDevice {

	/**
	 * Whether a Shimmer3 carries the newer IMU set (KXTC9, LSM303AHTR, MPU9250) rather than the
	 * older one (KXRB8, LSM303DLHC, MPU9150): boards with the newer set report a special
	 * revision of 1 or more on their expansion board id.
	 */
	public static boolean isNewImuSensorSet(DevicePacket devicePacket, DaughterCardId daughterCardId) {
		return devicePacket != null && devicePacket.hardwareVersion == 3 && daughterCardId != null
				&& daughterCardId.expansionBoardRevisionSpecial >= 1;
	}
}
