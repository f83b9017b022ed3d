package com.elvazo.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.DevicePacket;

import java.io.Serializable;

/**
 * The GSR range of a radio sensor: bits 1-3 of configuration byte 2.
 */
public class MagRangeTables implements SensorModule, Serializable {
	public static final int RANGE_INDEX = 2;
	public static final int RANGE_SHIFT = 1;
	public static final int RANGE_MASK = 7;
	/** The range codes; the code does not name the ranges, so the labels give the code, 4 (the default) being automatic. */
	public static final Integer[] RANGE_VALUES = {0, 1, 2, 3, 4};
	public static final String[] RANGE_LABELS = {"Range 0", "Range 1", "Range 2", "Range 3", "Auto Range"};
	/** The same ranges for the conductance channel. */
	public static final String[] ALT_RANGE_LABELS = RANGE_LABELS;

	public final DevicePacket version;
	/** 0-3 a fixed range, 4 auto range. */
	public int range = 4;

	public MagRangeTables(DevicePacket version) {
		this.version = version;
	}

	@Override
	public void writeConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType) {
		configBytes[RANGE_INDEX] = (byte)(configBytes[RANGE_INDEX] & ~(RANGE_MASK << RANGE_SHIFT) | (range & RANGE_MASK) << RANGE_SHIFT);
	}

	@Override
	public void readConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType) {
		range = configBytes[RANGE_INDEX] >> RANGE_SHIFT & RANGE_MASK;
	}
}
