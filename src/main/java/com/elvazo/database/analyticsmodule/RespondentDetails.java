package com.elvazo.database.analyticsmodule;

import com.elvazo.analytics.DataSourceDetails;
import com.elvazo.session.ConnectionType;
import java.util.HashMap;
import java.util.List;

/** One recording of a study (a row of Table_Study_Data) with its demographic values and segments. */
public class RespondentDetails extends DataSourceDetails {

	private final long singleDataSourceId;
	/** [start times, end times] of the recording. */
	public List<List<Integer>> sessionTimes;
	public HashMap<Demographic, DemographicValue> demographics;
	public HashMap<Segment, Boolean> segmentMemberships;

	public RespondentDetails(long singleDataSourceId, String macAddress, double samplingRate,
			List<List<Integer>> sessionTimes, ConnectionType connectionType, long studyId,
			HashMap<Demographic, DemographicValue> demographics, HashMap<Segment, Boolean> segmentMemberships,
			int sessionId, String database, String deviceName, String respondentId, String trialName) {
		super(database, sessionId, macAddress, connectionType, studyId, samplingRate, deviceName, respondentId, trialName);
		this.singleDataSourceId = singleDataSourceId;
		this.sessionTimes = sessionTimes;
		this.demographics = demographics;
		this.segmentMemberships = segmentMemberships;
	}

	public long getSingleDataSourceId() {
		return singleDataSourceId;
	}

	/** The demographic of this recording with the given name, or null. */
	public Demographic getDemographic(String name) {
		for (Demographic demographic : demographics.keySet()) {
			if (demographic.getName().equals(name)) {
				return demographic;
			}
		}
		return null;
	}

	public boolean hasDemographicValue(DemographicValue value) {
		return demographics != null && demographics.containsValue(value);
	}
}
