package com.elvazo.records;

/**
 * A snapshot of a registered sensor's settings as they were when it was registered: its id and
 * Bluetooth address, the accelerometer and gyroscope registers, firmware, hardware type, sensor
 * label, Bluetooth sampling rate, expansion board, and when it was taken.
 */
public class SensorRecord {

	public final String sensorId;
	public final String bluetoothAddress;
	public final int accelConfigValue;
	public final int accelLowPowerMode;
	public final int accelCutoff;
	public final int accelHpfc;
	public final int accelRate;
	public final int gyroRate;
	public final int gyroRange;
	public final int gyroFilter;
	public final String firmwareVersion;
	public final long shimmerType;
	public final String sensorLabel;
	public final double samplingRate;
	public final long time;
	public final int expansionBoardId;

	public SensorRecord(String sensorId, String bluetoothAddress, int accelConfigValue, int accelLowPowerMode, int accelCutoff, int accelHpfc,
			int accelRate, int gyroRate, int gyroRange, int gyroFilter, String firmwareVersion, long shimmerType, String sensorLabel,
			double samplingRate, long time, int expansionBoardId) {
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
		this.firmwareVersion = firmwareVersion;
		this.shimmerType = shimmerType;
		this.sensorLabel = sensorLabel;
		this.samplingRate = samplingRate;
		this.time = time;
		this.expansionBoardId = expansionBoardId;
	}

	@Override
	public String toString() {
		return sensorId + " (" + bluetoothAddress + ") " + firmwareVersion + ", " + samplingRate + " Hz";
	}
}
