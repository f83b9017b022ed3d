package com.elvazo.algorithms.gsr;

import java.util.LinkedHashMap;

/** Standard deviations of GSR windows, kept by the label of the window they were taken over. */
public class StdDevResult {

	private final String label;
	private final LinkedHashMap<String, Double> stdDevs = new LinkedHashMap<String, Double>();

	public StdDevResult(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setStdDev(String label, double stdDev) {
		stdDevs.put(label, stdDev);
	}

	public Double getStdDev(String label) {
		return stdDevs.get(label);
	}
}
