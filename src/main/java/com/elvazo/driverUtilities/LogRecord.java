package com.elvazo.driverUtilities;

import java.io.Serializable;

/**
 * One SD log file of one device and session: where it is (on the SD card, copied), what its
 * header says (rate, samples, bounds, flags) and which trial and import session it belongs to.
 */
public class LogRecord implements Serializable {
	public String trialName;
	public String sessionName;
	public int sessionId;
	public int sessionNumber;
	public int importSessionId;
	public String experimentId = "";
	public String headerId = "0";
	public String folderId = "";
	public String deviceId = "";
	public String deviceAddress = "";
	public String deviceName = "";
	public int deviceRole;
	public String macId = "";
	public String macAddress = "";
	public String sourceName = "";
	public String dockId;
	public int slot = -1;
	public int index;
	public int pairingColonyId;
	public long startTime;
	public int configTime;
	public String configTimeString = "";
	public double samplingRate;
	/** The logging's configuration, from the file's header. */
	public double enabledSensors, derivedSensors;
	public int shimmerVersion, firmwareId, firmwareVersionMajor, firmwareVersionMinor;
	public double samplePeriod;
	public double duration;
	public int numberOfSamples;
	public double lowerBound;
	public double upperBound;
	public double scaledLowerBound;
	public String fileLocation = "";
	public int fileNumber;
	public String fileName = "";
	public long fileSize;
	public long byteSize;
	public long size;
	public String originalPath;
	public String copiedPath;
	public String sourcePath;
	public String localPath;
	public String alias;
	public int wrFlag;
	public int regFlag;
	public int dcFlag;
	public int highWrFlag;

	public int getWrFlag() {
		return wrFlag;
	}

	public int getRegFlag() {
		return regFlag;
	}

	public int getDcFlag() {
		return dcFlag;
	}

	public int getHighWrFlag() {
		return highWrFlag;
	}
}
