package com.elvazo.analytics;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;

/**
 * The analytics of a study's segments: holds the algorithm runner that the Analytics tab starts
 * and the algorithm progress panel cancels.
 */
public class AnalyticsModule {

	public final AlgorithmRunner algorithmRunner;

	public AnalyticsModule(ConsensysSessionManager session) {
		this.algorithmRunner = new AlgorithmRunner(session);
	}
}
