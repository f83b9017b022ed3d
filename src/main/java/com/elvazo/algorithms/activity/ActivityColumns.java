package com.elvazo.algorithms.activity;

/**
 * Columns of the activity tables: the six ActivitySingleValue columns under the names its writer
 * (device status, the classifier's features and prediction) and its reader (time spent per
 * activity) use, and the activity id column of the data tables.
 */
public final class ActivityColumns {

	public static final String BATTERY = ActivitySingleValue.X;
	public static final String TEMPERATURE = ActivitySingleValue.Y;
	public static final String RSSI = ActivitySingleValue.Z;
	public static final String FEATURE_1 = ActivitySingleValue.RBLEBY;
	public static final String FEATURE_2 = ActivitySingleValue.ORIENTATION;
	public static final String PREDICTION = ActivitySingleValue.PREVIOUS_ORIENTATION;
	public static final String ACTIVITY_ID = "Activity_Id";
	public static final String WALK = ActivitySingleValue.X;
	public static final String RUN = ActivitySingleValue.Y;
	public static final String SIT = ActivitySingleValue.Z;
	public static final String WALKING = ActivitySingleValue.RBLEBY;
	public static final String RUNNING = ActivitySingleValue.ORIENTATION;
	public static final String STILL = ActivitySingleValue.PREVIOUS_ORIENTATION;

	private ActivityColumns() {
	}
}
