package com.elvazo.managers.span;

import java.util.TimerTask;

/** Every sample period: adds the time since the last request to the accumulated sample time. */
class SampleRequestTask extends TimerTask {
	private final SpanManager2 manager;

	SampleRequestTask(SpanManager2 manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		manager.recordSampleTime(now - manager.lastSampleRequest, 1);
		manager.lastSampleRequest = now;
	}
}
