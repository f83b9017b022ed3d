package com.elvazo.session;

/**
 * The orders TrialComparator sorts trials in.
 */
public final class SortKey {
	public static final int NAME = 1;
	/** The folder name, which starts with the trial's start time. */
	public static final int START_TIME = 2;
	public static final int DURATION = 3;
	public static final int SIZE = 4;
}
