/*
 * Pairs a DescriptiveStatistics capped at windowSize values, so only the newest offsets count,
 * with a last estimate that starts as NaN.
 */
package com.elvazo.algorithms.timesync;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;

public final class RollingOffsetWindow {
	
	int windowSize = 10;
	DescriptiveStatistics statistics;
	double lastEstimate = Double.NaN;
	private boolean valid = true;
	
	public RollingOffsetWindow(int windowSize) {
		this.windowSize = windowSize;
		this.statistics = new DescriptiveStatistics();
		this.statistics.setWindowSize(this.windowSize);
	}

}
