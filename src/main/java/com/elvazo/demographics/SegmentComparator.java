package com.elvazo.demographics;

import com.elvazo.database.analyticsmodule.Segment;
import java.util.Comparator;

/** Orders segments by name, for the Analytics tab's menus and lists. */
class SegmentComparator implements Comparator<Segment> {

	@Override
	public int compare(Segment a, Segment b) {
		return a.getName().compareTo(b.getName());
	}
}
