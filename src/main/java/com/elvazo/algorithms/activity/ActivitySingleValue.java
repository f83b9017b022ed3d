package com.elvazo.algorithms.activity;

/**
 * Columns of the ActivitySingleValue table: one acceleration, its orientation and the one before.
 */
public final class ActivitySingleValue {

	public static final String X = "X";
	public static final String Y = "Y";
	public static final String Z = "Z";
	public static final String RBLEBY = "RBLEBY";
	public static final String ORIENTATION = "Orientation";
	public static final String PREVIOUS_ORIENTATION = "Previous_Orientation";

	private ActivitySingleValue() {
	}
}
