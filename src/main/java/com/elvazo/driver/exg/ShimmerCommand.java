package com.elvazo.driver.exg;

/** Commands a span relays to the sensors on its radio channel. */
public enum ShimmerCommand {
	SHIMMER_START_STOP_LOGGING
}
