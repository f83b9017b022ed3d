package com.elvazo.database;

import com.elvazo.session.CalibrationRecord;
import java.util.Comparator;

/** Orders event records by start time, earliest first. */
public class SampleComparator implements Comparator<CalibrationRecord> {

	@Override
	public int compare(CalibrationRecord a, CalibrationRecord b) {
		return Double.compare(a.getStartTime(), b.getStartTime());
	}
}
