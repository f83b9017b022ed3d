package com.elvazo.algorithms;

import java.util.ArrayList;
import java.util.List;

/**
 * Windowed-sinc FIR filter (Hamming window). One cutoff for LOW_PASS and HIGH_PASS, two for
 * BAND_PASS. The filter keeps its history between calls, so successive samples or blocks are
 * filtered as one stream until resetBuffers.
 */
public final class SignalFilter implements java.io.Serializable
{
	public static final int LOW_PASS = 0;
	public static final int HIGH_PASS = 1;
	public static final int BAND_PASS = 2;

	private static final int DEFAULT_TAPS = 200;

	private final double[] coefficients;
	private final double[] history;
	private int position = 0;

	public SignalFilter(int filterType, double samplingRate, double[] cutoffs)
	{
		this(filterType, samplingRate, cutoffs, DEFAULT_TAPS);
	}

	/**
	 * Throws IllegalArgumentException when a cutoff is not below half the sampling rate.
	 */
	public SignalFilter(int filterType, double samplingRate, double[] cutoffs, int nTaps)
	{
		for (double cutoff : cutoffs)
		{
			if (cutoff <= 0 || cutoff >= samplingRate / 2.0)
			{
				throw new IllegalArgumentException("Cutoff " + cutoff + " Hz must lie between 0 and half the sampling rate " + samplingRate);
			}
		}
		// An odd length keeps a centre tap, which the spectral inversion below needs.
		int taps = (nTaps % 2 == 0) ? nTaps + 1 : nTaps;
		double[] low = lowPass(cutoffs[0] / samplingRate, taps);
		if (filterType == LOW_PASS)
		{
			coefficients = low;
		}
		else if (filterType == HIGH_PASS)
		{
			coefficients = invert(low);
		}
		else if (filterType == BAND_PASS)
		{
			// Low-pass at the upper edge minus low-pass at the lower edge.
			double[] upper = lowPass(cutoffs[1] / samplingRate, taps);
			coefficients = new double[taps];
			for (int i = 0; i < taps; i++)
			{
				coefficients[i] = upper[i] - low[i];
			}
		}
		else
		{
			throw new IllegalArgumentException("Unknown filter type " + filterType);
		}
		history = new double[taps];
	}

	private static double[] lowPass(double fc, int taps)
	{
		double[] h = new double[taps];
		int m = taps - 1;
		double sum = 0;
		for (int i = 0; i < taps; i++)
		{
			double k = i - m / 2.0;
			double sinc = (k == 0) ? 2 * Math.PI * fc : Math.sin(2 * Math.PI * fc * k) / k;
			h[i] = sinc * (0.54 - 0.46 * Math.cos(2 * Math.PI * i / m));
			sum += h[i];
		}
		for (int i = 0; i < taps; i++)
		{
			h[i] /= sum;
		}
		return h;
	}

	private static double[] invert(double[] low)
	{
		double[] h = new double[low.length];
		for (int i = 0; i < low.length; i++)
		{
			h[i] = -low[i];
		}
		h[low.length / 2] += 1.0;
		return h;
	}

	public final double filterData(double sample)
	{
		history[position] = sample;
		double out = 0;
		int index = position;
		for (int i = 0; i < coefficients.length; i++)
		{
			out += coefficients[i] * history[index];
			index = (index == 0) ? history.length - 1 : index - 1;
		}
		position = (position + 1) % history.length;
		return out;
	}

	public final double[] filterData(double[] samples)
	{
		double[] out = new double[samples.length];
		for (int i = 0; i < samples.length; i++)
		{
			out[i] = filterData(samples[i]);
		}
		return out;
	}

	public final List<Double> filterData(List samples)
	{
		List<Double> out = new ArrayList<Double>(samples.size());
		for (Object sample : samples)
		{
			out.add(filterData(((Number) sample).doubleValue()));
		}
		return out;
	}

	public final void resetBuffers()
	{
		java.util.Arrays.fill(history, 0);
		position = 0;
	}
}
