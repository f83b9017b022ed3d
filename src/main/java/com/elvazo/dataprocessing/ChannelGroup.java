package com.elvazo.dataprocessing;

import com.elvazo.session.ConnectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of one device recording to filter and run the algorithms on: the recording
 * (device, session, connection, table), the channels read and created, the filters and the
 * algorithm settings.
 */
public class ChannelGroup {

	public String deviceId;
	public int sessionId;
	public ConnectionType connectionType;
	public String tableName;
	/** Whether the IMU is the MPU9250 (else the MPU9150). */
	public boolean mpu9250;
	/** ChannelInfo of the output columns to create. */
	public List selectedChannels = new ArrayList();
	/** ChannelInfo of the columns read; they must include "TimeStamp". */
	public List dataChannels = new ArrayList();
	public List outputChannels = new ArrayList();
	public List algorithmConfigs = new ArrayList();
}
