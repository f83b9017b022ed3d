/*
 * Holds one fixed snapshot of a sensor's registration settings: every field is final and set once
 * by the only constructor, so a changed setting needs a new record.
 */
package com.elvazo.records;

/**
 * The settings of a sensor as they were when it registered: its ids, motion sensor
 * configuration, firmware, type, label, Bluetooth sampling rate and expansion board, and when.
 */
public final class SensorRecord {

	public final String sensorId;
	public final String bluetoothAddress;
	/**
	 * The motion sensor settings are kept as the raw integers passed in; nothing here checks their
	 * range or meaning.
	 */
	public final int accelConfigValue;
	public final int accelLowPowerMode;
	public final int accelCutoff;
	public final int accelHpfc;
	public final int accelRate;
	public final int gyroRate;
	public final int gyroRange;
	public final int gyroFilter;
	public final String versionString;
	public final long shimmerType;
	public final String sensorLabel;
	public final double samplingRate;
	public final long timestamp;
	public final int expansionBoardId;

	/**
	 * Takes the values in field order and copies each argument as given, with no null or range
	 * checks, so callers must pass the arguments in exactly this order.
	 */
	public SensorRecord(String sensorId, String bluetoothAddress, int accelConfigValue, int accelLowPowerMode, int accelCutoff, int accelHpfc,
			int accelRate, int gyroRate, int gyroRange, int gyroFilter, String versionString, long shimmerType, String sensorLabel,
			double samplingRate, long timestamp, int expansionBoardId) {
		this.sensorId = sensorId;
		this.bluetoothAddress = bluetoothAddress;
		this.accelConfigValue = accelConfigValue;
		this.accelLowPowerMode = accelLowPowerMode;
		this.accelCutoff = accelCutoff;
		this.accelHpfc = accelHpfc;
		this.accelRate = accelRate;
		this.gyroRate = gyroRate;
		this.gyroRange = gyroRange;
		this.gyroFilter = gyroFilter;
		this.versionString = versionString;
		this.shimmerType = shimmerType;
		this.sensorLabel = sensorLabel;
		this.samplingRate = samplingRate;
		this.timestamp = timestamp;
		this.expansionBoardId = expansionBoardId;
	}
}
