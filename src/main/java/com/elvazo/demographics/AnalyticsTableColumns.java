package com.elvazo.demographics;

/** Columns of the Analyse Segments table, 1-based. */
final class AnalyticsTableColumns {
	static final int checkboxColumn = 1;
	static final int typeColumn = 2;
	static final int infoColumn = 3;

	private AnalyticsTableColumns() {
	}
}
