/*
 * Integer codes for the start, middle and final phase of an update; values returns a copy.
 */
package com.elvazo.progress;

public final class UpdateKind {
	private static int INITIAL = 1;
	public static final int MIDDLE = 2;
	public static final int FINAL = 3;

	private static final int[] PHASES = {INITIAL, MIDDLE, FINAL};

	public static int[] values() {
		return PHASES.clone();
	}
}
