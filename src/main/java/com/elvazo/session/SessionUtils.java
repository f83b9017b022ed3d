/*
 * Static helpers that format a millisecond duration and choose a driver connection type.
 */
package com.elvazo.session;

import com.elvazo.driverUtilities.DevicePacket;

/** Shared utility methods used by session classes. */
public final class SessionUtils {

	/** Format milliseconds as "HH:MM:SS" */
	public static String formatDuration(double ms) {
		// E.g. 3725000 ms is 3725 s, so 01:02:05; hours are not wrapped at 24.
		double seconds = ms / 1000.0;
		int hours = (int) (seconds / 3600);
		int minutes = (int) (seconds % 3600 / 60);
		int secs = (int) (seconds % 60);
		return String.format("%02d:%02d:%02d", hours, minutes, secs);
	}

	public static com.elvazo.driver.ConnectionType resolveDriverType(DevicePacket dp, ConnectionType connectionType) {
		// SD wins without reading the packet; otherwise the packet decides.
		if (connectionType == ConnectionType.SD) {
			return com.elvazo.driver.ConnectionType.SD;
		} else if (dp.usesIeee802154()) {
			return com.elvazo.driver.ConnectionType.IEEE802154;
		} else {
			return com.elvazo.driver.ConnectionType.BLUETOOTH;
		}
	}
}
