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

	/** wrapData holds the block's first and last sample (double[]); without it both are -1. */
	public static DataPacket wrap(DataPacket packet, Object wrapData, int storageState) {
		double[] block = wrapData instanceof double[] && ((double[]) wrapData).length >= 2 ? (double[]) wrapData : null;
		packet.addData(WrapChannels.WRAP_START, block != null ? block[0] : -1.0);
		packet.addData(WrapChannels.WRAP_END, block != null ? block[1] : -1.0);
		packet.addData(STORAGE_STATE, storageState);
		return packet;
	}
}
