package com.elvazo.timing;

/** Names of the time bases a data packet can be on. */
public final class Timescale {
	public static final String TIME = "Time";

	private Timescale() {
	}
}
