package com.elvazo.consensys.common;

import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;

import java.util.Comparator;

/**
 * Orders the trials found for import (DeviceSession) by name or by start time.
 */
public final class TrialComparator implements Comparator {
	private int sortField = SortField.NAME;

	public final void setSortField(int sortField) {
		this.sortField = sortField;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		DeviceSession a = (DeviceSession) o1;
		DeviceSession b = (DeviceSession) o2;
		if (this.sortField == SortField.DATE) {
			return Long.compare(a.startTime, b.startTime);
		}
		return ButtonMouseListeners.compareNames(a.trialName, b.trialName);
	}
}
