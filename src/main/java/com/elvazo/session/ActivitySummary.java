/*
 * Holds one device's activity totals for a session, keyed by macId and session; every field is
 * final and set only by the constructor.
 */
package com.elvazo.session;

/** A device's activity classification totals for one session. */
public class ActivitySummary {

	public final String macId;
	public final int session;
	public final int walk;
	/**
	 * run and sit are doubles while the other totals are ints, and the constructor takes the
	 * values in field order.
	 */
	public final double run;
	public final double sit;
	public final int walking;
	public final int running;
	public final int still;

	public ActivitySummary(String macId, int session, int walk, double run, double sit, int walking, int running,
			int still) {
		this.macId = macId;
		this.session = session;
		this.walk = walk;
		this.run = run;
		this.sit = sit;
		this.walking = walking;
		this.running = running;
		this.still = still;
	}
}
