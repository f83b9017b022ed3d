package com.elvazo.managers.span;

import java.util.TimerTask;

/**
 * Every 30 s while SD sync is on: each span turns on its logging checks, so the sensors' status
 * packets start or stop their SD logging to match.
 */
class SdSyncTask extends TimerTask {
	private final SpanManager2 manager;

	SdSyncTask(SpanManager2 manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		for (Object o : SpanManager2.getSpans().values()) {
			((SpanManager) o).setLoggingEnabled(SpanManager2.sdSyncEnabled);
		}
	}
}
