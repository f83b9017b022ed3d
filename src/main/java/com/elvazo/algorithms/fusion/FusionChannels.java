/*
 * Holds the calibrated, unitless output channel that fusion algorithms such as
 * GSRHRVFusionAlgorithm expose as FUSION_CHANNEL.
 */
package com.elvazo.algorithms.fusion;

import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;

import java.util.Arrays;

public final class FusionChannels {

	public static final ChannelDetails OUTPUT = new ChannelDetails("Fusion_Output", "Fusion Output", "no_units",
			Arrays.asList(CalibrationType.CAL));

	private FusionChannels() {
	}
}
