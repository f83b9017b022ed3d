package com.elvazo.driver;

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
}
