package com.elvazo.sensors;

import com.elvazo.driver.DataPacket;

/**
 * Marks a radio packet with the first and last sample of the wrapped block it carries and the
 * storage state the sensor reported.
 */
public final class ClusterWrapper {
	public static final String STORAGE_STATE = "Storage_State";

	private ClusterWrapper() {
	}

	/** wrapData holds the block's first and last sample; without it both are -1. */
	public static DataPacket wrap(DataPacket packet, double[] wrapData, int storageState) {
		boolean known = wrapData != null && wrapData.length >= 2;
		packet.addData(WrapChannels.WRAP_START, known ? wrapData[0] : -1.0);
		packet.addData(WrapChannels.WRAP_END, known ? wrapData[1] : -1.0);
		packet.addData(STORAGE_STATE, storageState);
		return packet;
	}
}
