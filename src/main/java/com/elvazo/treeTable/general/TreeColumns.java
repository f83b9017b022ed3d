package com.elvazo.treeTable.general;

/**
 * The columns of the import tables, from 1 (the table's column index is one less).
 */
public final class TreeColumns {
	public static final int NAME = 1;
	public static final int DATE = 2;
	public static final int TIME = 3;
	public static final int DURATION = 4;
	public static final int DEVICE = 5;
	static final String[] names = {"NAME", "DATE", "START TIME", "DURATION", "DEVICE"};

	private TreeColumns() {
	}
}
