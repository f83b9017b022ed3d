package com.elvazo.consensys.common;

/**
 * The orders TrialComparator sorts import sessions in.
 */
public final class SortField {
	public static final int NAME = 1;
	public static final int DATE = 2;
}
