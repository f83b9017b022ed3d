package com.elvazo.consensys.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The log files (FileRecords in sessions) one device recorded in one named session.
 */
public class DeviceSession implements Serializable {
	public String sessionName;
	public String deviceId;
	public long startTime;
	public List sessions = new ArrayList();
	public List sessionIds = new ArrayList();

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
