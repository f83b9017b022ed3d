package com.elvazo.algorithms.gsr;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Standard deviations computed over stored GSR data, by channel label; label names the channel
 * being computed.
 */
public class StdDevResult {

	private final String label;
	public final Map<String, Double> stdDevs = new LinkedHashMap<String, Double>();

	public StdDevResult(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setStdDev(String label, double stdDev) {
		stdDevs.put(label, stdDev);
	}
}
