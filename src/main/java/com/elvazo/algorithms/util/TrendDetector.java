package com.elvazo.algorithms.util;

import java.util.ArrayDeque;

/**
 * Moving-average baseline over the last windowSeconds of a signal.
 */
public final class TrendDetector
{
	private final double windowSeconds;
	private final ArrayDeque<double[]> window = new ArrayDeque<double[]>();
	private double sum = 0;
	private double baseline = Double.NaN;

	public TrendDetector(double windowSeconds, double samplingRate, boolean keepBaseline)
	{
		this.windowSeconds = windowSeconds;
	}

	/**
	 * Returns the new baseline once the window spans windowSeconds, otherwise null.
	 */
	public final Object update(double timeSeconds, Double value)
	{
		window.addLast(new double[] {timeSeconds, value});
		sum += value;
		while (timeSeconds - window.peekFirst()[0] > windowSeconds)
		{
			sum -= window.removeFirst()[1];
		}
		if (timeSeconds - window.peekFirst()[0] < windowSeconds * 0.999)
		{
			return null;
		}
		baseline = sum / window.size();
		return Double.valueOf(baseline);
	}

	/** NaN until the first full window. */
	public final double getBaseline()
	{
		return baseline;
	}
}
