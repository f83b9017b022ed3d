package com.elvazo.demographics;

import com.elvazo.database.analyticsmodule.Demographic;
import java.util.Comparator;

/** Orders demographics by name, for the Analytics tab's menus and lists. */
class DemographicComparator implements Comparator<Demographic> {

	@Override
	public int compare(Demographic a, Demographic b) {
		return a.getName().compareTo(b.getName());
	}
}
