package com.elvazo.treeTable.general;

/**
 * The columns of the data (export) tree table, from 1 (the table's column index is one less).
 */
public final class ColumnIndex {
	public static final int NAME = 1;
	public static final int START_TIME = 2;
	public static final int DURATION = 3;
	public static final int SIZE = 4;
	public static final int SYNC = 5;
	public static final int RTC = 6;
	public static final int CONFIGURE = 7;
	public static final int REPORT = 8;
	public static final int PLAYBACK = 9;

	private ColumnIndex() {
	}
}
