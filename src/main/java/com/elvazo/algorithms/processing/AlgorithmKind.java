package com.elvazo.algorithms.processing;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmInfo;

import java.util.Collections;

/**
 * The processing algorithm a radio ExG device runs, in a normal or a fast mode.
 */
public abstract class AlgorithmKind extends Algorithm {
	public static final AlgorithmInfo ALGORITHM_DETAILS = new AlgorithmInfo("Processing", "Processing",
			Collections.<String>emptyList(), 0L, Collections.<Integer>emptyList(), "no_units", Collections.emptyList());

	protected boolean fastMode;

	public void setFastMode(boolean fastMode) {
		this.fastMode = fastMode;
	}
}
