package com.elvazo.algorithms.gsr.feature;

import com.elvazo.algorithms.AlgorithmInfo;

/**
 * The GSR feature algorithm, known to devices by its details' name.
 */
public final class GsrFeatureAlgorithm {
	public static final AlgorithmInfo ALGORITHM_DETAILS = new AlgorithmInfo("GSR_Features", "GSR Features", null, 0, null, "", null);

	private GsrFeatureAlgorithm() {
	}
}
