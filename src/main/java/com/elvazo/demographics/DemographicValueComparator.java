package com.elvazo.demographics;

import com.elvazo.database.analyticsmodule.DemographicValue;
import java.util.Comparator;

/** Orders demographic values by name, for the Analytics tab's menus and lists. */
class DemographicValueComparator implements Comparator<DemographicValue> {

	@Override
	public int compare(DemographicValue a, DemographicValue b) {
		return a.getName().compareTo(b.getName());
	}
}
