/*
 * Keeps a value per item and their mean; setItems must run before setItemValue, which recomputes
 * the mean from every stored value divided by the item count.
 */
package com.elvazo.progress;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ProgressAverager {
	private double average;
	private HashMap itemValues;
	private int itemCount;

	public final void setItems(List items) {
		itemCount = items.size();
		itemValues = new HashMap();

		int i = 0;
		while (i < itemCount) {
			itemValues.put((String) items.get(i), 0.0);
			i++;
		}
	}

	public final boolean isInitialized() {
		if (itemValues != null) {
			return true;
		} else {
			return false;
		}
	}

	public final double getAverage() {
		return average;
	}

	public final void setAverage(double average) {
		this.average = average;
	}

	public final void setItemValue(String item, double value) {
		itemValues.put(item, value);

		// Get the current average when an item's value changes
		double sum = 0;

		Iterator values = itemValues.values().iterator();
		while (values.hasNext()) {
			double v = (double) values.next();
			sum = sum + v;
		}

		// For items a and b, setting a to 50 gives 50 / 2 = 25; an empty item list makes the count
		// zero here.
		average = (sum / itemCount);
	}
}
