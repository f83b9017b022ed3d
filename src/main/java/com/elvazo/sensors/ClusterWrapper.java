package com.elvazo.sensors;

import com.elvazo.driver.DataPacket;

/**
 * Wraps a radio packet for the callbacks: the packet keeps its channels and carries the storage
 * state in its stream flags.
 */
public final class ClusterWrapper {
	private ClusterWrapper() {
	}

	public static DataPacket wrap(DataPacket packet, Object wrapData, int storageState) {
		packet.streamFlags = storageState;
		return packet;
	}
}
