package com.elvazo.algorithms.activity;

/**
 * The activity classification run over imported logs (ActivityClassifier), by the name a log
 * enables it under.
 */
public final class ActivityAlgorithm {

	public static final String ALGORITHM_NAME = "Activity Classification";

	private ActivityAlgorithm() {
	}
}
