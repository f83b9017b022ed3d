package com.elvazo.gui;

/**
 * Columns of the SD processing progress table, numbered from 1 (subtract one for the table's
 * column index).
 */
final class ColumnIndex {
	static final int TRIAL = 1;
	static final int CONFIG_TIME = 2;
	static final int SOURCE = 3;
	static final int SESSION = 4;
	static final int DEVICE = 5;
	static final int STATUS = 6;
	static final int PROGRESS = 7;

	private ColumnIndex() {
	}
}
