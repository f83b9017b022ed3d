/*
 * Holds the GSR algorithm's name, which GsrAlgorithm re-exports for charts.
 */
package com.elvazo.algorithms.gsr;

public final class GsrConstants
{
	public static final String ALGORITHM_NAME = "GSR Metrics";

	private GsrConstants()
	{
	}
}
