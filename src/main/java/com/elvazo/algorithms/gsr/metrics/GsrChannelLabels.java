/*
 * Exposes the stored GSR conductance column name within the metrics package.
 */
package com.elvazo.algorithms.gsr.metrics;

public final class GsrChannelLabels {

	/** Skin conductance in uS. */
	public static final String conductance = com.elvazo.algorithms.gsr.calibration.GsrChannels.GSR_CONDUCTANCE;

	private GsrChannelLabels() {
	}
}
