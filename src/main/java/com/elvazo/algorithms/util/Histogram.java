package com.elvazo.algorithms.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Spectrum of an unevenly sampled interval series.
 */
public final class Histogram
{
	public Histogram()
	{
	}

	/**
	 * Lomb-Scargle power of the intervals (ms), sampled at the peak times (ms), at each frequency
	 * in Hz. The mean interval is removed first. Fewer than two intervals give zero power.
	 */
	public final List bandPower(List intervalsMs, List peakTimesMs, double[] frequenciesHz)
	{
		List<Double> powers = new ArrayList<Double>(frequenciesHz.length);
		int n = Math.min(intervalsMs.size(), peakTimesMs.size());
		double mean = n > 0 ? Statistics.mean(intervalsMs.subList(0, n)) : 0;
		for (double f : frequenciesHz)
		{
			if (n < 2)
			{
				powers.add(0.0);
				continue;
			}
			double w = 2 * Math.PI * f;
			double s2 = 0, c2 = 0;
			for (int i = 0; i < n; i++)
			{
				double t = ((Number) peakTimesMs.get(i)).doubleValue() / 1000.0;
				s2 += Math.sin(2 * w * t);
				c2 += Math.cos(2 * w * t);
			}
			double tau = Math.atan2(s2, c2) / (2 * w);
			double yc = 0, ys = 0, cc = 0, ss = 0;
			for (int i = 0; i < n; i++)
			{
				double t = ((Number) peakTimesMs.get(i)).doubleValue() / 1000.0;
				double y = ((Number) intervalsMs.get(i)).doubleValue() - mean;
				double c = Math.cos(w * (t - tau));
				double s = Math.sin(w * (t - tau));
				yc += y * c;
				ys += y * s;
				cc += c * c;
				ss += s * s;
			}
			double p = 0;
			if (cc > 0)
			{
				p += yc * yc / cc;
			}
			if (ss > 0)
			{
				p += ys * ys / ss;
			}
			powers.add(p / 2.0);
		}
		return powers;
	}
}
