package com.elvazo.algorithms.activity;

/**
 * Columns of the activity tables: device status, the classifier's features and prediction, and
 * the time spent per activity.
 */
public final class ActivityColumns {

	public static final String BATTERY = "Battery";
	public static final String TEMPERATURE = "Temperature";
	public static final String RSSI = "RSSI";
	public static final String FEATURE_1 = "Feature_1";
	public static final String FEATURE_2 = "Feature_2";
	public static final String PREDICTION = "Prediction";
	public static final String ACTIVITY_ID = "Activity_Id";
	public static final String WALK = "Walk";
	public static final String RUN = "Run";
	public static final String SIT = "Sit";
	public static final String WALKING = "Walking";
	public static final String RUNNING = "Running";
	public static final String STILL = "Still";

	private ActivityColumns() {
	}
}
