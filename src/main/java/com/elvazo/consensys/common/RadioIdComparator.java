/*
 * Orders devices by their Bluetooth radio id text in String order, with empty ids placed after all
 * others.
 */
package com.elvazo.consensys.common;

import com.elvazo.driver.ShimmerDevice;

import java.util.Comparator;

/**
 * Orders devices by a key; devices without one come last.
 */
public class RadioIdComparator implements Comparator<ShimmerDevice> {

	private final DeviceSortKey key;

	public RadioIdComparator(DeviceSortKey key) {
		this.key = key;
	}

	@Override
	public int compare(ShimmerDevice a, ShimmerDevice b) {
		String first = a.getBtRadioId();
		String second = b.getBtRadioId();
		if (first.isEmpty() || second.isEmpty()) {
			// Boolean.compare(false, true) is -1, so a filled id sorts before an empty one; two
			// empty ids give 0.
			return Boolean.compare(first.isEmpty(), second.isEmpty());
		}
		return first.compareTo(second);
	}
}
