/*
 * Holds one item's counters: setDone and increment move done and derive percent, while update
 * takes total, weight and value from a callback message.
 */
package com.elvazo.progress;

import com.elvazo.driver.CallbackMessage;

import java.util.ArrayList;
import java.util.List;

public final class ItemProgress extends ProgressBase {
	public String name = "";
	public TaskLabel details = new TaskLabel();
	public ItemStatus state = ItemStatus.PENDING;
	public String description = "";
	/** The parts of this item that are tracked on their own. */
	public List subItems = new ArrayList();

	private double weight;

	public ItemProgress(String name) {
		this.weight = 0;
		this.name = name;
		this.details.name = name;
	}

	/**
	 * percent is only recomputed for a non-zero total; with total 4 and done 1 it becomes 25.
	 */
	public final void setDone(double done) {
		this.done = done;

		if (total != 0) {
			percent = (this.done / total) * 100;
		}
	}

	public final void increment() {
		setDone(done + 1);
	}

	public final void update(long modified, CallbackMessage message) {
		total = message.total;
		weight = message.weight;
		super.update(modified, ((Number) message.value).doubleValue());
	}
}
