/*
 * Orders Trial objects by one field picked with setSortKey, starting from SortKey.NAME.
 */
package com.elvazo.session;

import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;

import java.util.Comparator;

public final class TrialComparator implements Comparator {
	private int sortKey = SortKey.NAME;

	public final void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		Trial a = (Trial) o1;
		Trial b = (Trial) o2;

		// Keys 1 to 4 compare name, folder name, total duration and total size; any other key
		// returns 0, so all trials compare equal.
		switch (this.sortKey) {
			case 1:
				return ButtonMouseListeners.compareNames(a.name, b.name);
			case 2:
				return a.folderName.compareTo(b.folderName);
			case 3:
				return Double.compare(a.totalDuration, b.totalDuration);
			case 4:
				return Double.compare(a.totalSize, b.totalSize);
			default:
				return 0;
		}
	}
}
