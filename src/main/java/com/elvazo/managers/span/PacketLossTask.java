package com.elvazo.managers.span;

import java.util.TimerTask;

/** Every 3 s: each span updates its sensors' status and packet reception. */
class PacketLossTask extends TimerTask {
	private final SpanManager2 manager;

	PacketLossTask(SpanManager2 manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		for (Object o : SpanManager2.getSpans().values()) {
			((SpanManager) o).refreshDevices();
		}
	}
}
