package com.elvazo.algorithms;

import java.io.Serializable;

/**
 * Base of the algorithms a device runs on its packets. (Only the members the SD log and its
 * import use so far.)
 */
public abstract class Algorithm implements Serializable {
	public String algorithmName = "";
	protected double samplingRate;
	protected boolean hasBeenImportedPreviously;

	public void setSamplingRate(double samplingRate) {
		this.samplingRate = samplingRate;
	}

	public void setHasBeenImportedPreviously(boolean hasBeenImportedPreviously) {
		this.hasBeenImportedPreviously = hasBeenImportedPreviously;
	}
}
