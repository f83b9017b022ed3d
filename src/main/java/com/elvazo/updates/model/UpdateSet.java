package com.elvazo.updates.model;

import com.elvazo.collections.StringMap;

/**
 * A set of update files by id, with the counts of a download run.
 */
public final class UpdateSet {

	public StringMap files = new StringMap();
	public int completedCount;
	public int failedCount;
	public int selectedCount;

	/**
	 * @return the mean percentage of the selected files
	 */
	public int totalProgress() {
		int sum = 0;
		int n = 0;
		for (UpdateFile file : files.values()) {
			if (file.selected) {
				sum += file.percent;
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}
}
