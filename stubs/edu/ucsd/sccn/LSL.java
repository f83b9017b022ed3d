/*
 * Stand-in for the Lab Streaming Layer's Java binding (edu.ucsd.sccn.LSL, not served by Maven
 * Central): only local_clock(), which this project calls.
 */
package edu.ucsd.sccn;

public class LSL {

	/** A monotonic clock, in seconds. */
	public static double local_clock() {
		return System.nanoTime() / 1e9;
	}
}
