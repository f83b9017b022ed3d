package com.elvazo.demographics;

import com.elvazo.database.analyticsmodule.Study;
import java.util.Comparator;

/** Orders studies by name, for the Analytics tab's menus and lists. */
class StudyComparator implements Comparator<Study> {

	@Override
	public int compare(Study a, Study b) {
		return a.getName().compareTo(b.getName());
	}
}
