package com.elvazo.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import com.elvazo.collections.StringMap;
import com.elvazo.updates.model.UpdateFile;

/**
 * Picks the updates the notifications still have to announce.
 */
public final class UpdateHelper {

	/** The available updates that were not skipped (ignored by the user), by name. */
	public static LinkedHashMap getNewUpdates(StringMap availableUpdates) {
		LinkedHashMap newUpdates = new LinkedHashMap();
		if (availableUpdates != null) {
			for (Map.Entry<String, UpdateFile> entry : availableUpdates.entrySet()) {
				if (!entry.getValue().skipped) {
					newUpdates.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return newUpdates;
	}
}
