/*
 * Its one value tags the results the activity and orientation algorithms return.
 */
package com.elvazo.algorithms;

public enum AlgorithmResultType
{
	ALGORITHM_RESULT_TYPE_SINGLE_OBJECT_CLUSTER
}
