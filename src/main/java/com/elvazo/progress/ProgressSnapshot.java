/*
 * Carries the pending and completed item names, per-item results and a pending flag from a
 * ProgressCollection to its reader.
 */
package com.elvazo.progress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class ProgressSnapshot {
	private List pendingItems;
	private List completedItems;
	private LinkedHashMap itemResults;

	public boolean hasPending;

	/**
	 * hasPending starts true, so advance treats an empty snapshot as having work left.
	 */
	public ProgressSnapshot() {
		this.pendingItems = new ArrayList();
		this.completedItems = new ArrayList();
		this.itemResults = new LinkedHashMap();
		this.hasPending = true;
	}

	public ProgressSnapshot(List pendingItems, List completedItems, LinkedHashMap itemResults, boolean hasPending) {
		this.pendingItems = pendingItems;
		this.completedItems = completedItems;
		this.itemResults = itemResults;
		this.hasPending = hasPending;
	}
}
