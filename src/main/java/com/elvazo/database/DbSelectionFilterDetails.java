package com.elvazo.database;

import com.elvazo.database.UtilTrialSelection.DB_SELECTION_FILTER_OPTION;

/**
 * One filter applied to the data selected in the trial tree, with its value where it needs one
 * (the event marker's time for EVENT_MARKER).
 */
public class DbSelectionFilterDetails {

	public final DB_SELECTION_FILTER_OPTION option;
	public final Object value;

	public DbSelectionFilterDetails(DB_SELECTION_FILTER_OPTION option) {
		this(option, null);
	}

	public DbSelectionFilterDetails(DB_SELECTION_FILTER_OPTION option, Object value) {
		this.option = option;
		this.value = value;
	}
}
