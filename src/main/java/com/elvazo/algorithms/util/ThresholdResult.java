package com.elvazo.algorithms.util;

/**
 * One output of the GSR PeakDetector: the change threshold in force and the trend value.
 */
public final class ThresholdResult
{
	public final PeakDetector detector;
	public final double threshold;
	public final double value;

	public ThresholdResult(PeakDetector detector, double threshold, double value)
	{
		this.detector = detector;
		this.threshold = threshold;
		this.value = value;
	}
}
