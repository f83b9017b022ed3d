package com.elvazo.session;

/**
 * The orders TrialComparator sorts trials in.
 */
public final class SortKey {
	public static final int NAME = 1;
}
