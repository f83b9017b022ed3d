/*
 * The states an Algorithm's state field can hold; IDLE is the only one.
 */
package com.elvazo.algorithms;

public enum AlgorithmState
{
	IDLE
}
