package com.elvazo.analytics;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;

/**
 * Stand-in for the analytics engine (its algorithms over a study's segments are not part of this
 * program): holds the algorithm runner that the Analytics tab starts and the algorithm progress
 * panel cancels.
 */
public class AnalyticsModule {

	public final AlgorithmRunner algorithmRunner;

	public AnalyticsModule(ConsensysSessionManager session) {
		this.algorithmRunner = new AlgorithmRunner(session);
	}
}
