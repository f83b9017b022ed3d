package com.elvazo.algorithms;

/**
 * DEFAULT and FILTERED both run the input through the algorithm's filters before detection.
 */
public enum AlgorithmMode
{
	DEFAULT,
	FILTERED
}
