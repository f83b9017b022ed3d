/*
 * Holds two int constants of the algorithms package, both zero.
 */
package com.elvazo.algorithms;

public final class AlgorithmConstants
{
	public static final int ID = 0;
	public static final int DEFAULT_OPTION = 0;

	private AlgorithmConstants()
	{
	}
}
