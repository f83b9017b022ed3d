package com.elvazo.progress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Progress over named items: items maps each key to its own progress, completed lists the keys
 * recorded as done (num_done of num_item).
 */
public class ProgressCollection extends ProgressBase {
	public LinkedHashMap items = new LinkedHashMap();
	public List completed = new ArrayList();
	public int num_item;
	public int num_done;

	/**
	 * Which keys are completed and which are not; subclasses say what each list holds.
	 */
	public ProgressSnapshot snapshot() {
		List pending = new ArrayList();
		for (Object key : items.keySet()) {
			if (!completed.contains(key)) {
				pending.add(key);
			}
		}
		return new ProgressSnapshot(pending, new ArrayList(completed), new LinkedHashMap(), !pending.isEmpty());
	}

	/**
	 * A deep copy of the collection, for handing the progress to another thread (the GUI); null
	 * when it cannot be copied.
	 */
	public ProgressCollection getSnapshot() {
		return (ProgressCollection) copy();
	}
}
