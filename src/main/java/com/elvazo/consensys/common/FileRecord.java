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
	public int importSessionId;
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
