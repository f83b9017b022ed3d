package com.elvazo.driver;

/**
 * Algorithm groups that are listed apart from the per-sensor algorithm ids.
 */
public enum AlgorithmGroupId {
	GSR_METRICS("GSR Metrics");

	private final String label;

	AlgorithmGroupId(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
