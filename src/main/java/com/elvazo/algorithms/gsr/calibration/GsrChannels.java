package com.elvazo.algorithms.gsr.calibration;

import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.sensors.ExtraSensorIds;

import java.util.Arrays;

/**
 * GSR channels: the skin resistance channel, and the names a stored GSR column is shown under.
 */
public final class GsrChannels {

	public static final ChannelDetails GSR = new ChannelDetails(ExtraSensorIds.GSR, ExtraSensorIds.GSR, "kOhms",
			Arrays.asList(CalibrationType.CAL));
	public static final String GSR_LEGACY = "GSR";
	public static final String GSR_CONDUCTANCE = "GSR_Conductance";
	public static final String GSR_RESISTANCE = "GSR_Resistance";

	private GsrChannels() {
	}
}
