package com.elvazo.advance;

import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;

import java.io.Serializable;

/**
 * Receives the packets a device decodes and keeps the latest one.
 */
public class PacketListener implements Serializable {
	private final ShimmerDevice device;
	public DataPacket latest;

	public PacketListener(ShimmerDevice device) {
		this.device = device;
	}

	public void onPacket(DataPacket packet) {
		latest = packet;
	}
}
