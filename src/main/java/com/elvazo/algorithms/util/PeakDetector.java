package com.elvazo.algorithms.util;

import java.util.ArrayDeque;

/**
 * Sliding-window trend detector for GSR. Over the last windowSeconds it compares the newest value
 * with the oldest: a change larger than the threshold (fraction of the window mean when relative,
 * else the fraction itself) gives the slope in units per second, a smaller change gives 0.
 */
public final class PeakDetector
{
	private final double windowSeconds;
	private final boolean relative;
	private final double fraction;
	private final ArrayDeque<double[]> window = new ArrayDeque<double[]>();
	private double sum = 0;

	public PeakDetector(double windowSeconds, double samplingRate, boolean relative, double fraction)
	{
		this.windowSeconds = windowSeconds;
		this.relative = relative;
		this.fraction = fraction;
	}

	/**
	 * Returns a ThresholdResult once the window spans windowSeconds, otherwise null.
	 */
	public final Object update(double timeSeconds, Double value)
	{
		window.addLast(new double[] {timeSeconds, value});
		sum += value;
		while (timeSeconds - window.peekFirst()[0] > windowSeconds)
		{
			sum -= window.removeFirst()[1];
		}
		double[] first = window.peekFirst();
		double span = timeSeconds - first[0];
		if (span < windowSeconds * 0.999)
		{
			return null;
		}
		double threshold = relative ? fraction * sum / window.size() : fraction;
		double change = value - first[1];
		return new ThresholdResult(this, threshold, Math.abs(change) > threshold ? change / span : 0.0);
	}
}
