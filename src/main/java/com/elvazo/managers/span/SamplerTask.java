package com.elvazo.managers.span;

import java.util.TimerTask;

/** Every sample interval: sends the span log's time packet. */
class SamplerTask extends TimerTask {
	private final SpanManager2 manager;

	SamplerTask(SpanManager2 manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.exportSpanLog();
	}
}
