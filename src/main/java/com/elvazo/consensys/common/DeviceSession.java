package com.elvazo.consensys.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The log files (FileRecords in sessions) one device recorded in one named session. The import's
 * session stage uses it for one trial found on the SD cards: its name, the database it goes to
 * (getKey), the devices that logged it and one FileRecord per device and SD session, which the
 * stage groups by timing.
 */
public class DeviceSession implements Serializable {
	public String sessionName;
	public String deviceId;
	public long startTime;
	public List sessions = new ArrayList();
	public List sessionIds = new ArrayList();
	public String trialName;
	/** The name of the trial's database. */
	public String databaseName;
	public List deviceIds = new ArrayList();
	/** The number of devices in the trial: a group of sessions is complete with one of each. */
	public int expectedCount;
	public int trialIndex;
	public int groupCount;
	public int currentGroup;

	public String getKey() {
		return databaseName;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
