/*
 * Tracks a group of named items, each with its own ItemProgress stored in the inherited items map
 * under its name. Callers tick items to raise per-item counts, mark items complete to add them to
 * the completed collection, and call snapshot to split the names into pending and completed. Each
 * completed item also gets the release dates of its configuration entries. MultiStageProgress
 * reads that snapshot to decide whether to step to the next stage or to finish.
 */
package com.elvazo.progress;

import com.elvazo.driverUtilities.SpanJobType;
import com.elvazo.driverUtilitiesClosed.ConfigEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class GroupProgress extends ProgressCollection {
	public ItemStatus state = ItemStatus.PENDING;
	public SpanJobType device = SpanJobType.NONE;

	private int mode = ProgressMode.SINGLE_DEVICE;
	private float fraction = 0;

	public GroupProgress(int progressMode) {
		this.mode = progressMode;
	}

	/**
	 * Each name becomes one ItemProgress, and total counts distinct keys, so a name listed twice
	 * is stored once.
	 */
	public GroupProgress(SpanJobType spanDeviceType, List items) {
		this.mode = ProgressMode.MULTI_DEVICE;
		this.device = spanDeviceType;

		Iterator itemsIterator = items.iterator();
		while (itemsIterator.hasNext()) {
			String item = (String) itemsIterator.next();
			this.items.put(item, new ItemProgress(item));
		}

		total = this.items.keySet().size();
	}

	/**
	 * With once set, the item is counted in done but not added to completed, so snapshot still
	 * reports it as pending.
	 */
	public final void completeItem(String item, boolean once) {
		done++;
		percent = (done / total) * 100;

		if (!once) {
			completed.add(item);
			num_done = completed.size();
		}
	}

	/**
	 * Names without an entry are ignored.
	 */
	public final void tickItem(String item) {
		ProgressBase itemProgress = (ProgressBase) items.get(item);

		if (itemProgress != null) {
			((ItemProgress) itemProgress).increment();
		}
	}

	@Override
	public final ProgressSnapshot snapshot() {
		List pendingItems = new ArrayList();
		List completedItems = new ArrayList();
		LinkedHashMap itemResults = new LinkedHashMap();

		Iterator itemIds = items.keySet().iterator();
		while (itemIds.hasNext()) {
			String item = (String) itemIds.next();
			ItemProgress itemProgress = (ItemProgress) items.get(item);

			if (this.completed.contains(item)) {
				List releaseDates = new ArrayList();

				Iterator entries = itemProgress.configEntries.iterator();
				while (entries.hasNext()) {
					ConfigEntry entry = (ConfigEntry) entries.next();
					releaseDates.add(entry.releaseDate);
				}

				itemResults.put(item, releaseDates);
				completedItems.add(item);
			} else {
				pendingItems.add(item);
			}
		}

		boolean hasPending = pendingItems.isEmpty() ? false : true;
		ProgressSnapshot snapshot = new ProgressSnapshot(pendingItems, completedItems, itemResults, hasPending);

		return snapshot;
	}

	public final void setItemTotal(int total) {
		Iterator itemIds = items.keySet().iterator();

		while (itemIds.hasNext()) {
			String item = (String) itemIds.next();
			ItemProgress itemProgress = (ItemProgress) items.get(item);
			// Resetting done to 0 leaves percent unchanged when total is 0, since setDone only
			// recomputes it for a non-zero total.
			itemProgress.total = total;
			itemProgress.setDone(0.0);
		}
	}

}
