package com.elvazo.session;

/**
 * One event marker of a session: its event code, the session (or iteration) it belongs to, and
 * its start and end timestamps. Equal timestamps mark a pulse.
 */
public class CalibrationRecord {

	private final int iteration;
	private final long code;
	private final double startTime;
	private final double endTime;
	private final TriggerMode triggerMode;

	public CalibrationRecord(int iteration, long code, double startTime, double endTime) {
		this(iteration, code, startTime, endTime, startTime == endTime ? TriggerMode.PULSE : TriggerMode.TOGGLE);
	}

	public CalibrationRecord(int iteration, long code, double startTime, double endTime, TriggerMode triggerMode) {
		this.iteration = iteration;
		this.code = code;
		this.startTime = startTime;
		this.endTime = endTime;
		this.triggerMode = triggerMode;
	}

	public int getIteration() {
		return iteration;
	}

	public long getCode() {
		return code;
	}

	public double getStartTime() {
		return startTime;
	}

	public double getEndTime() {
		return endTime;
	}

	/** The start time in ms. */
	public long getTime() {
		return (long) startTime;
	}

	public TriggerMode getTriggerMode() {
		return triggerMode;
	}
}
