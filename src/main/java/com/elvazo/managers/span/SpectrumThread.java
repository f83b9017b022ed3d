package com.elvazo.managers.span;

import java.util.List;

/**
 * Watches a spectrum scan of the given spans: when it is still running after the timeout, the
 * analyser is stopped.
 */
class SpectrumThread extends Thread {
	private final SpanManager2 manager;
	private final long timeoutMs;
	private final List spanNames;

	SpectrumThread(SpanManager2 manager, long timeoutMs, List spanNames) {
		this.manager = manager;
		this.timeoutMs = timeoutMs;
		this.spanNames = spanNames;
		setDaemon(true);
	}

	@Override
	public void run() {
		long end = System.currentTimeMillis() + timeoutMs;
		while (SpanManager2.isSpectrumRunning() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (SpanManager2.isSpectrumRunning()) {
			manager.stopSpectrumAnalyser();
		}
	}
}
