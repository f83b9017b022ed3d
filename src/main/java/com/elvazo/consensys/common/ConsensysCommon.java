package com.elvazo.consensys.common;

/**
 * A device of a trial as the trial database stores it: address, name, channel numbers and ids on
 * the Consensys and GQ platforms, and the configuration it recorded with.
 */
public class ConsensysCommon {

	public String macAddress;
	public String name;
	public int channelNumber;
	public int channelNumberGq;
	public int channelId;
	public int channelIdGq;

	public double samplingRate;
	public int enabledSensors;
	public int derivedSensors;
	public int gsrRange;
	public int shimmerVersion;
	public int firmwareId;
	public int firmwareVersionInternal;
	public int firmwareVersionMinor;
	public int firmwareVersionMajor;
	public double configTime;
	public int exg1Config1;
	public int exg1Config2;
	public int exg1LeadOff;
	public int exg1Ch1Set;
	public int exg1Ch2Set;
	public int exg1RldSense;
	public int exg1LeadOffSense;
	public int exg1LeadOffStatus;
	public int exg1Resp1;
	public int exg1Resp2;
	public int exg2Config1;
	public int exg2Config2;
	public int exg2LeadOff;
	public int exg2Ch1Set;
	public int exg2Ch2Set;
	public int exg2RldSense;
	public int exg2LeadOffSense;
	public int exg2LeadOffStatus;
	public int exg2Resp1;
	public int exg2Resp2;
	public int expBoardId;
	public int expBoardRev;

	public ConsensysCommon(String macAddress, String name, int channelNumber, int channelNumberGq, int channelId,
			int channelIdGq) {
		this.macAddress = macAddress;
		this.name = name;
		this.channelNumber = channelNumber;
		this.channelNumberGq = channelNumberGq;
		this.channelId = channelId;
		this.channelIdGq = channelIdGq;
	}

	/** @return true for the editions that record on the GQ platform */
	public static boolean isGqApp(int appCode) {
		return appCode == AppEdition.ConsensysGQ.getId() || appCode == AppEdition.NeuroLynQ.getId();
	}
}
