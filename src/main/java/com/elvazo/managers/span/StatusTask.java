package com.elvazo.managers.span;

import java.util.TimerTask;

/** Every 10 s: a health check of each span with a UART link. */
class StatusTask extends TimerTask {
	private final SpanManager2 manager;

	StatusTask(SpanManager2 manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		for (Object o : SpanManager2.getSpans().values()) {
			SpanManager span = (SpanManager) o;
			if (!span.isVirtualSpan() && span.uartConnection != null) {
				span.checkHealth(now);
			}
		}
	}
}
