package com.elvazo.consensys.common;

import java.io.Serializable;

/**
 * One log file of a device session as the import lists it: where it is, how many samples and
 * bytes it holds, its rate and bounds.
 */
public class FileRecord implements Serializable {
	public String fileLocation;
	public int numberOfSamples;
	public long byteSize;
	public String deviceAddress;
	public int fileNumber;
	public String deviceTag;
	public double samplingRate;
	public double samplePeriod;
	public String experimentName;
	public String sessionName;
	public int sessionId;
	public String macId;
	public String folderId;
	public String deviceName;
	public long fileSize;
	public int configTime;
	public double lowerBound;
	public double upperBound;
	public double scaledLowerBound;
	public int wrFlag;
	public int regFlag;
	public int dcFlag;
	public int highWrFlag;
	public int pairingColonyId;
	/** The device's MAC address, which the session stage lists the record under. */
	public String key;
	public String dateText = "";
	/** Start time (ms); rangeValue is not 0 when start times can be compared. */
	public double startTimeValue;
	public double rangeValue;
	/** Duration (ms). */
	public int duration;
	public int matchState;
	/** The group of sessions with similar timing, from 1; -1 for none. */
	public int groupNumber = -1;
	/** The session number it is imported as: -1 none, -2 a new one still to be numbered. */
	public int assignedSession = -1;
	/** Moved on to the next stage without a number, to be deleted. */
	public boolean pending;
	public int trialIndex;
	public int sessionIndex;
	/** The device configuration the session was logged with, checked against a stored session's. */
	public double enabledSensors;
	public double derivedSensors;
	public int shimmerVersion;
	public int firmwareId;
	public int firmwareVersionMajor;
	public int firmwareVersionMinor;

	public FileRecord(String fileLocation, int numberOfSamples, long byteSize, String deviceAddress, int fileNumber,
			String deviceTag, double samplingRate, double samplePeriod, String experimentName) {
		this.fileLocation = fileLocation;
		this.numberOfSamples = numberOfSamples;
		this.byteSize = byteSize;
		this.deviceAddress = deviceAddress;
		this.fileNumber = fileNumber;
		this.deviceTag = deviceTag;
		this.samplingRate = samplingRate;
		this.samplePeriod = samplePeriod;
		this.experimentName = experimentName;
	}

	/**
	 * The configuration time as the import's log records write it.
	 */
	public String getConfigTimeString() {
		return String.valueOf(configTime);
	}
}
