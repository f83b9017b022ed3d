package com.elvazo.session;

import com.elvazo.analytics.DataSourceDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's recording in one session of a trial database: its id (MAC address), its channels and
 * the size of its backup files.
 */
public class DeviceInfo extends DataSourceDetails {

	public final String deviceId;
	/** "" for live recordings, whose size is not known. */
	public String estimatedSize = "";
	private final List channels = new ArrayList();

	public DeviceInfo(String database, int sessionId, String deviceId, String deviceName, ConnectionType source, String trialName, String respondentId) {
		super(database, sessionId, deviceId, source, -1, 0, deviceName, respondentId, trialName);
		this.deviceId = deviceId;
	}

	/** The device's channels, ChannelInfo each. */
	public List getChannels() {
		return channels;
	}
}
