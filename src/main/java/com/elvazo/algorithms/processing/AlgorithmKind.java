package com.elvazo.algorithms.processing;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmInfo;

/**
 * An algorithm that can run in a fast mode, trading accuracy for speed; devices switch it by name.
 */
public abstract class AlgorithmKind extends Algorithm {
	public static final AlgorithmInfo ALGORITHM_DETAILS = new AlgorithmInfo("Algorithm_Kind", "Algorithm Kind", null, 0, null, "", null);

	protected boolean fastMode = false;

	public AlgorithmKind(AlgorithmInfo info) {
		super(info);
	}

	public void setFastMode(boolean fastMode) {
		this.fastMode = fastMode;
	}
}
