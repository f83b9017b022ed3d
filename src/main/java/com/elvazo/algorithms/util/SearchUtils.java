package com.elvazo.algorithms.util;

import java.util.List;

public final class SearchUtils
{
	private SearchUtils()
	{
	}

	/**
	 * Steps from start (forward or backward) to the first index whose value is at least the
	 * threshold (above) or at most it (not above). Returns the last or first index when no value
	 * qualifies.
	 */
	public static int findThresholdCrossing(List values, int start, double threshold, boolean forward, boolean above)
	{
		int step = forward ? 1 : -1;
		int i = start;
		for (; i >= 0 && i < values.size(); i += step)
		{
			double v = ((Number) values.get(i)).doubleValue();
			if (above ? v >= threshold : v <= threshold)
			{
				return i;
			}
		}
		return forward ? values.size() - 1 : 0;
	}
}
