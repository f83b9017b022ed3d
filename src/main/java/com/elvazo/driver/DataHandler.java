package com.elvazo.driver;

import com.elvazo.state.DeviceState;

import java.io.Serializable;
import java.util.ArrayDeque;

/**
 * Keeps a device's latest data packets, up to its buffer size, and passes each new packet on to
 * the drivers waiting for the device's data (message 2).
 */
public class DataHandler implements Serializable {

	public static final int MSG_ID_DATA_PACKET = 2;

	private final ShimmerDevice device;
	private final ArrayDeque<DataPacket> buffer = new ArrayDeque<DataPacket>();

	public DataHandler(ShimmerDevice device) {
		this.device = device;
	}

	/** Starts a new recording: the packets kept so far are dropped. */
	public synchronized void prepare() {
		buffer.clear();
	}

	public synchronized void reset() {
		buffer.clear();
	}

	public void onData(DataPacket packet) {
		synchronized (this) {
			buffer.addLast(packet);
			trim();
		}
		device.sendCallBackMsg(MSG_ID_DATA_PACKET, packet);
	}

	/** A device that is no longer connected keeps no packets. */
	public synchronized void onStateChanged(DeviceState state, boolean accepted) {
		if (accepted && state == DeviceState.DISCONNECTED) {
			buffer.clear();
		}
	}

	public synchronized void onBufferChanged() {
		trim();
	}

	private void trim() {
		while (buffer.size() > Math.max(1, device.getBufferSize())) {
			buffer.removeFirst();
		}
	}
}
