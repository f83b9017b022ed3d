package com.elvazo.algorithms.fusion;

/**
 * The GSR trend weighted by the heart rate variability response; an HRV of 1 leaves the GSR
 * trend as it is.
 */
public class GSRHRVFusionAlgorithm implements FusionAlgorithm {

	public static final String FUSION_CHANNEL = "GSR_HRV_Fusion";

	@Override
	public double fuse(double gsrTrend, double hrvResponse, double timestamp) {
		return gsrTrend * hrvResponse;
	}
}
