package com.elvazo.algorithms.resultAggregator;

import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;

import java.util.Arrays;
import java.util.List;

/**
 * The channels of the result aggregator's stream: the group's fusion response, its GSR
 * components, the share of devices that responded, and the counts behind it.
 */
public final class AggregatorChannels {

	private static final List<CalibrationType> CAL = Arrays.asList(CalibrationType.CAL);

	public static final ChannelDetails FUSION_RESPONSE = new ChannelDetails("Fusion_Response", "Fusion Response", "", CAL);
	public static final ChannelDetails FUSION_RESPONSE_AOUS = new ChannelDetails("Fusion_Response_AOUS", "Fusion Response AOUS", "", CAL);
	public static final ChannelDetails FUSION_RESPONSE_GSR_KOHMS = new ChannelDetails("Fusion_Response_GSR_kOhms", "Fusion Response GSR", "kOhms", CAL);
	public static final ChannelDetails FUSION_RESPONSE_GSR_US = new ChannelDetails("Fusion_Response_GSR_uS", "Fusion Response GSR", "uS", CAL);
	public static final ChannelDetails INDIV_AGG_RATIO = new ChannelDetails("Indiv_Agg_Ratio", "Individual/Aggregate Ratio", "", CAL);
	public static final ChannelDetails SUCCESS_RESPONSES = new ChannelDetails("Success_Responses", "Successful Responses", "", CAL);
	public static final ChannelDetails TOTAL_RESPONSES = new ChannelDetails("Total_Responses", "Total Responses", "", CAL);

	private AggregatorChannels() {
	}

	/** Every channel, in the order the aggregator's table stores them. */
	public static List<ChannelDetails> all() {
		return Arrays.asList(FUSION_RESPONSE, FUSION_RESPONSE_AOUS, FUSION_RESPONSE_GSR_KOHMS, FUSION_RESPONSE_GSR_US, INDIV_AGG_RATIO, SUCCESS_RESPONSES, TOTAL_RESPONSES);
	}
}
