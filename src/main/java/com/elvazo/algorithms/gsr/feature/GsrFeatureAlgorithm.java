package com.elvazo.algorithms.gsr.feature;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmInfo;

import java.util.Collections;

/**
 * The GSR feature algorithm a radio ExG device enables by default.
 */
public abstract class GsrFeatureAlgorithm extends Algorithm {
	public static final AlgorithmInfo ALGORITHM_DETAILS = new AlgorithmInfo("GSR Features", "GSR Features",
			Collections.<String>emptyList(), 0L, Collections.<Integer>emptyList(), "no_units", Collections.emptyList());
}
