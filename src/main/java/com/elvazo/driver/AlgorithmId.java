package com.elvazo.driver;

/**
 * Groups of algorithm outputs a device lists in its configuration.
 */
public enum AlgorithmId {
	ECG_TO_HR("ECG to HR"),
	HRV_ECG("HRV ECG"),
	PPG_TO_HR("PPG to HR");

	private final String label;

	AlgorithmId(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
