/*
 * Stand-in for the javasysmon library's CpuTimes (com.jezhumble.javasysmon, not served by Maven
 * Central): only the members this project calls.
 */
package com.jezhumble.javasysmon;

public class CpuTimes {

	private final long busy;
	private final long idle;

	public CpuTimes(long busy, long idle) {
		this.busy = busy;
		this.idle = idle;
	}

	/** The share of CPU time spent working since the earlier times, in percent (0..100). */
	public float getCpuUsage(CpuTimes earlier) {
		long busyDelta = busy - earlier.busy;
		long total = busyDelta + idle - earlier.idle;
		return total <= 0 ? 0f : 100f * busyDelta / total;
	}
}
