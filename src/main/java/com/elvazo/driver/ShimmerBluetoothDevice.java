package com.elvazo.driver;

import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DevicePacket;

/**
 * A device with its own real-time clock, reached over Bluetooth or read from its SD card. Its
 * timestamps count ticks of a 32768 Hz clock.
 */
public abstract class ShimmerBluetoothDevice extends ShimmerDevice {

	/** Whether the recording carries no synchronisation data. */
	protected boolean syncSkipped = false;
	/** Whether synchronised times go to the Timestamp_Sync channel (ticks) rather than Realtime_Sync. */
	protected boolean timestampSync = false;
	protected long syncTimestamp;

	public static double getTicksPerSecond() {
		return 32768.0;
	}

	public boolean isSyncSkipped() {
		return syncSkipped;
	}

	public boolean isTimestampSync() {
		return timestampSync;
	}

	public long getSyncTimestamp() {
		return syncTimestamp;
	}

	/**
	 * Whether a Shimmer3 carries the newer IMU set (KXTC9, LSM303AHTR, MPU9250) rather than the
	 * older one (KXRB8, LSM303DLHC, MPU9150): boards with the newer set report a special
	 * revision of 1 or more on their expansion board id.
	 */
	public static boolean isNewImuSensorSet(DevicePacket devicePacket, DaughterCardId daughterCardId) {
		return devicePacket != null && devicePacket.hardwareVersion == 3 && daughterCardId != null
				&& daughterCardId.specialRevision >= 1;
	}
}
