package com.elvazo.managers.span;

/** What a span's job runner is doing. */
final class JobState {
	static final int IDLE = 0;
	static final int BUSY = 1;

	private JobState() {
	}
}
