package com.elvazo.algorithms.orientation;

import com.elvazo.driver.ChannelLabels;

import java.util.List;

/**
 * An orientation algorithm enabled on a device, as the 3D view lists it: the device, the name of
 * the algorithm's output and the input channels the device has for it.
 */
public class OrientationAlgorithmInfo {

	private final String deviceName;
	public final String outputName;
	private final List channels;
	/** The accelerometer chosen for the view (Accel_LN or Accel_WR). */
	public String accelSource = "Accel_LN";

	public OrientationAlgorithmInfo(String deviceName, String outputName, List channels) {
		this.deviceName = deviceName;
		this.outputName = outputName;
		this.channels = channels;
	}

	public String getDeviceName() {
		return deviceName;
	}

	/** Whether the device has both accelerometers, so one must be chosen. */
	public boolean hasAccelOptions() {
		return channels.contains(ChannelLabels.ACCEL_LN_X) && channels.contains(ChannelLabels.ACCEL_WR_X);
	}

	/** The sensors the algorithm reads, e.g. "Accel_LN, Gyro, Mag". */
	public String getChannelDescription() {
		String accel = hasAccelOptions() ? accelSource : (channels.contains(ChannelLabels.ACCEL_WR_X) ? "Accel_WR" : "Accel_LN");
		return accel + ", Gyro" + (channels.contains(ChannelLabels.MAG_X) ? ", Mag" : "");
	}
}
