package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.util.Statistics;

import java.util.Iterator;
import java.util.List;

/**
 * The 8 metrics of one completed GSR trend (trough, peak, trough), written into
 * GsrMetricsAlgorithm.metricValues under the channel keys of metricsByName, in its order: number of
 * peaks, amplitude, decay constant (ms), rise time (ms), first derivative (per s), area under the
 * first derivative, mean and standard deviation. Times are in seconds.
 */
final class TrendSegment
{
	TrendSegment(GsrMetricsAlgorithm algorithm, List peakTimes, List peakValues, List troughTimes,
			List troughValues, List windowTimes, List windowValues, double windowLength, double samplingRate)
	{
		int n = windowValues.size();
		if (n < 2)
		{
			return;
		}
		int maxIndex = 0, minIndex = 0;
		int peaks = 0;
		double derivativeArea = 0;
		for (int i = 0; i < n; i++)
		{
			if (value(windowValues, i) > value(windowValues, maxIndex))
			{
				maxIndex = i;
			}
			if (i > 0)
			{
				derivativeArea += Math.abs(value(windowValues, i) - value(windowValues, i - 1));
				if (i < n - 1 && value(windowValues, i) > value(windowValues, i - 1)
						&& value(windowValues, i) >= value(windowValues, i + 1))
				{
					peaks++;
				}
			}
		}
		for (int i = 0; i <= maxIndex; i++)
		{
			if (value(windowValues, i) < value(windowValues, minIndex))
			{
				minIndex = i;
			}
		}
		double peak = value(windowValues, maxIndex);
		double amplitude = peak - value(windowValues, minIndex);
		double riseTime = (value(windowTimes, maxIndex) - value(windowTimes, minIndex)) * 1000.0;
		// Decay: time from the peak until the signal has fallen by 1 - 1/e of the amplitude.
		double decayLevel = peak - amplitude * (1 - Math.exp(-1));
		int decayIndex = n - 1;
		for (int i = maxIndex; i < n; i++)
		{
			if (value(windowValues, i) <= decayLevel)
			{
				decayIndex = i;
				break;
			}
		}
		double decay = (value(windowTimes, decayIndex) - value(windowTimes, maxIndex)) * 1000.0;
		double duration = value(windowTimes, n - 1) - value(windowTimes, 0);
		double firstDerivative = duration > 0 ? (value(windowValues, n - 1) - value(windowValues, 0)) / duration : 0.0;

		double[] metrics = {peaks, amplitude, decay, riseTime, firstDerivative, derivativeArea,
				Statistics.mean(windowValues), Statistics.standardDeviation(windowValues)};
		Iterator keys = GsrMetricsAlgorithm.metricsByName.keySet().iterator();
		for (int i = 0; i < metrics.length && keys.hasNext(); i++)
		{
			algorithm.metricValues.put(keys.next(), Double.valueOf(metrics[i]));
		}
	}

	private static double value(List list, int index)
	{
		return ((Number) list.get(index)).doubleValue();
	}
}
