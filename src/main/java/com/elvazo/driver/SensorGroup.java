package com.elvazo.driver;

/**
 * Groups of sensors and derived outputs a device lists in its configuration.
 */
public enum SensorGroup {
	CLOCK("Clock"),
	GSR("GSR"),
	ECG_TO_HR("ECG to HR"),
	EXG("ExG"),
	TIME_SYNC("Time Sync");

	private final String label;

	SensorGroup(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
