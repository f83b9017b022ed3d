package com.elvazo.progress;

/**
 * Kinds of processing run over recorded data.
 */
public enum ProcessType {
	FILTER_AND_ALGORITHMS,
	SYNC,
	EVENTS,
	PROCESSING_AGGREGATOR
}
