package com.elvazo.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ConfigOptionType;
import com.elvazo.driverUtilities.ConfigOption;

/**
 * ExG gain settings.
 */
public class GainTables extends SensorModule {

	/** Whether uncalibrated ExG values are checked for saturation (Integer 1 = on). */
	public static final ConfigOption UNCAL_CHECK_SETTING = new ConfigOption("Check uncalibrated ExG", "EXG_UNCAL_CHECK",
			ConfigOptionType.CHECKBOX, null);

	private double samplingRate;
	private int channelMode;
	private final java.util.Set<ConnectionType> enabledConnections = java.util.EnumSet.noneOf(ConnectionType.class);
	/** The register bytes of the two ExG chips. */
	private final byte[] chip1Registers = new byte[10];
	private final byte[] chip2Registers = new byte[10];

	public GainTables(ShimmerDevice device) {
		super(device);
	}

	public void setSamplingRate(double samplingRate) {
		this.samplingRate = samplingRate;
	}

	public void setChannelMode(int channelMode) {
		this.channelMode = channelMode;
	}

	public void setConnectionEnabled(ConnectionType connectionType, boolean enabled) {
		if (enabled) {
			enabledConnections.add(connectionType);
		} else {
			enabledConnections.remove(connectionType);
		}
	}

	public byte[] getChip1Registers() {
		return chip1Registers;
	}

	public byte[] getChip2Registers() {
		return chip2Registers;
	}
}
