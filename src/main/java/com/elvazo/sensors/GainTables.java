package com.elvazo.sensors;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ConfigOptionType;
import com.elvazo.driverUtilities.ConfigOption;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * ExG gain settings, and on a radio sensor the registers of its two ExG chips, kept in the
 * configuration bytes from CHIP1_INDEX and CHIP2_INDEX. Bits 0-2 of register 0 hold the data rate
 * (125 Hz times 2 to their power); bit 7 of registers 4 and 5 powers a channel down.
 */
public class GainTables implements SensorModule, Serializable {

	/** Whether uncalibrated ExG values are checked for saturation (Integer 1 = on). */
	public static final ConfigOption UNCAL_CHECK_SETTING = new ConfigOption("Check uncalibrated ExG", "EXG_UNCAL_CHECK",
			ConfigOptionType.CHECKBOX, null);
	/** The ADS1292's gain codes and their gains (datasheet values). */
	public static final String[] GAIN_LABELS = {"6", "1", "2", "3", "4", "8", "12"};
	public static final Integer[] GAIN_VALUES = {0, 1, 2, 3, 4, 5, 6};

	public static final int CHIP1_INDEX = 80;
	public static final int CHIP2_INDEX = 90;
	public static final int REGISTER_COUNT = 10;

	public final ShimmerDevice device;
	private final byte[] chip1 = {0x00, (byte)0xA3, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, 0x02, 0x01};
	private final byte[] chip2 = {0x00, (byte)0xA3, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, 0x02, 0x01};
	private final Set<ConnectionType> enabledConnections = new HashSet<>();

	public GainTables(ShimmerDevice device) {
		this.device = device;
	}

	/** Picks the slowest chip data rate at or above the sampling rate (125 Hz up to 8000 Hz). */
	public void setSamplingRate(double samplingRate) {
		int code = 0;
		while (code < 6 && 125 * (1 << code) < samplingRate) {
			code++;
		}
		chip1[0] = (byte)(chip1[0] & ~7 | code);
		chip2[0] = (byte)(chip2[0] & ~7 | code);
	}

	/** Mode 1 uses the first chip's channels only and powers the second chip's down. */
	public void setChannelMode(int mode) {
		byte down = (byte)(mode == 1 ? 0x80 : 0x00);
		chip2[4] = (byte)(chip2[4] & 0x7F | down);
		chip2[5] = (byte)(chip2[5] & 0x7F | down);
	}

	public void setConnectionEnabled(ConnectionType connectionType, boolean enabled) {
		if (enabled) {
			enabledConnections.add(connectionType);
		} else {
			enabledConnections.remove(connectionType);
		}
	}

	public boolean isConnectionEnabled(ConnectionType connectionType) {
		return enabledConnections.contains(connectionType);
	}

	public byte[] getChip1Registers() {
		return chip1.clone();
	}

	public byte[] getChip2Registers() {
		return chip2.clone();
	}

	@Override
	public void writeConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType) {
		System.arraycopy(chip1, 0, configBytes, CHIP1_INDEX, REGISTER_COUNT);
		System.arraycopy(chip2, 0, configBytes, CHIP2_INDEX, REGISTER_COUNT);
	}

	@Override
	public void readConfigBytes(ShimmerDevice device, byte[] configBytes, ConnectionType connectionType) {
		System.arraycopy(configBytes, CHIP1_INDEX, chip1, 0, REGISTER_COUNT);
		System.arraycopy(configBytes, CHIP2_INDEX, chip2, 0, REGISTER_COUNT);
	}
}
