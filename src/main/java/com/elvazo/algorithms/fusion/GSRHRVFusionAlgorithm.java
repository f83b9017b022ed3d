package com.elvazo.algorithms.fusion;

import com.elvazo.driverUtilities.ChannelDetails;

/**
 * The GSR trend weighted by the HRV response (1 when there is none).
 */
public class GSRHRVFusionAlgorithm extends FusionAlgorithm {

	public static final ChannelDetails FUSION_CHANNEL = FusionChannels.OUTPUT;

	@Override
	public double fuse(double gsrTrend, double hrv, double timestamp) {
		return gsrTrend * hrv;
	}
}
