package com.elvazo.algorithms.resultAggregator;

import com.elvazo.driverUtilities.ChannelDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * A source that combines algorithm results into one stream recorded in its own table: its name is
 * the table's, its channels the table's columns.
 */
public class ResultAggregator {
	private final String name;
	private final List<ChannelDetails> channelDetails = new ArrayList<ChannelDetails>();

	public ResultAggregator(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The channels, which callers may add to. */
	public List<ChannelDetails> getChannelDetails() {
		return channelDetails;
	}

	/** The channels the aggregator's table stores, one column each. */
	public List<ChannelDetails> getTableChannels() {
		return new ArrayList<ChannelDetails>(channelDetails);
	}
}
