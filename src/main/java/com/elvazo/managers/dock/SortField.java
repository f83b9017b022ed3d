package com.elvazo.managers.dock;

/** The fields a list of docked devices can be sorted by. */
public final class SortField {
	public static final int LABEL = 0;
	public static final int CATEGORY = 1;
	public static final int STATE = 2;
	public static final int IDENTIFIER = 3;
}
