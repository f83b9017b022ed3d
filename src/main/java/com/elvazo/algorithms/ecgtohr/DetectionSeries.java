/*
 * Per-sample output arrays filled by PeakDetector.processAll, indexed like its input samples.
 */
package com.elvazo.algorithms.ecgtohr;

/**
 * A series of detection results.
 *
 */
public final class DetectionSeries {
	public double[] rates;
	public double[] intervals;
	public double[] peakTimes;
	private PeakDetector detector;
	public DetectionSeries(PeakDetector detector) {
		this.detector = detector;
	}
}
