package com.elvazo.algorithms.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic statistics over lists of numbers.
 */
public final class Statistics implements java.io.Serializable
{
	public Statistics()
	{
	}

	public static double sum(List values)
	{
		double total = 0;
		for (Object value : values)
		{
			total += ((Number) value).doubleValue();
		}
		return total;
	}

	/** NaN for an empty list. */
	public static double mean(List values)
	{
		return values.isEmpty() ? Double.NaN : sum(values) / values.size();
	}

	/** Sample standard deviation (n - 1); 0 for one value, NaN for none. */
	public static double standardDeviation(List values)
	{
		int n = values.size();
		if (n < 2)
		{
			return n == 0 ? Double.NaN : 0.0;
		}
		double mean = mean(values);
		double squares = 0;
		for (Object value : values)
		{
			double d = ((Number) value).doubleValue() - mean;
			squares += d * d;
		}
		return Math.sqrt(squares / (n - 1));
	}

	/** values[i+1] - values[i], one shorter than the input. */
	public static List successiveDifferences(List values)
	{
		List<Double> out = new ArrayList<Double>();
		for (int i = 1; i < values.size(); i++)
		{
			out.add(((Number) values.get(i)).doubleValue() - ((Number) values.get(i - 1)).doubleValue());
		}
		return out;
	}

	public static List power(List values, int exponent)
	{
		List<Double> out = new ArrayList<Double>(values.size());
		for (Object value : values)
		{
			out.add(Math.pow(((Number) value).doubleValue(), exponent));
		}
		return out;
	}
}
