package com.elvazo.session;

/**
 * A channel that processing added to a session, stored in its own table (e.g.
 * Aggregator_Fusion_Response).
 */
public class ProcessedChannel {

	public final String name;

	public ProcessedChannel(String name) {
		this.name = name;
	}
}
