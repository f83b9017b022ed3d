package com.elvazo.session;

/** What has happened to an event definition since it was loaded. */
public final class EventSort {
	public static final int STORED = 0;
	public static final int ADDED = 1;
	public static final int REMOVED = 2;
	public static final int UPDATED = 3;

	private EventSort() {
	}
}
