package com.elvazo.analytics;

import com.elvazo.session.ConnectionType;

/** One data source of a trial: a device's recording in one session, with its time range and rates. */
public class DataSourceDetails {

	public String database;
	public Integer sessionId;
	public String macAddress;
	public ConnectionType connectionType;
	public long studyId;
	public long startTime;
	public long endTime;
	public double samplingRate;
	public String deviceName;
	public String trialName;
	public long packetReceptionRate;
	private String respondentId;

	public DataSourceDetails(String database, Integer sessionId, String macAddress, ConnectionType connectionType,
			long studyId, double samplingRate, String deviceName, String respondentId, String trialName) {
		this.database = database;
		this.sessionId = sessionId;
		this.macAddress = macAddress;
		this.connectionType = connectionType;
		this.studyId = studyId;
		this.samplingRate = samplingRate;
		this.deviceName = deviceName;
		this.respondentId = respondentId;
		this.trialName = trialName;
	}

	public String getRespondentId() {
		return respondentId;
	}
}
