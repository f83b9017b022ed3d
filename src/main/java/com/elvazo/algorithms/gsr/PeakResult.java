package com.elvazo.algorithms.gsr;

/**
 * Result of one offline GSR sample: the held peak amplitude, the number of peaks it closes (0 or
 * 1) and the time of that peak.
 */
public final class PeakResult
{
	public final double amplitude;
	public final int count;
	public final double value;

	public PeakResult(double amplitude, int count, double value)
	{
		this.amplitude = amplitude;
		this.count = count;
		this.value = value;
	}
}
