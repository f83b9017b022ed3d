/*
 * The two kinds an algorithm's algorithmType field can hold.
 */
package com.elvazo.algorithms;

public enum AlgorithmType
{
	ALGORITHM_TYPE_CONTINUOUS,
	ALGORITHM_TYPE_ONE_SHOT
}
