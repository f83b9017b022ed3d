package com.elvazo.algorithms.gsr;

/**
 * The GSR algorithm group, by the name the charts list it under.
 */
public final class GsrAlgorithm {

	public static final String ALGORITHM_NAME = GsrConstants.ALGORITHM_NAME;

	private GsrAlgorithm() {
	}
}
