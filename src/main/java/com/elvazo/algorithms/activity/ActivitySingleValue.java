package com.elvazo.algorithms.activity;

/**
 * Columns of the ActivitySingleValue table, one row per device recording.
 */
public final class ActivitySingleValue {
	public static final String X = "X";
	public static final String Y = "Y";
	public static final String Z = "Z";
	public static final String RBLEBY = "RBLEBY";
	public static final String ORIENTATION = "ORIENTATION";
	public static final String PREVIOUS_ORIENTATION = "PREVIOUS_ORIENTATION";

	private ActivitySingleValue() {
	}
}
