package com.elvazo.session;

/**
 * An event marker as the trial shows it: the event's code, name and description from the Events
 * table, whether it is selected (Selected = 1), and the time it was set in a session.
 */
public class EventMarker extends CalibrationRecord {

	public final String name;
	public final String description;
	private final boolean enabled;

	public EventMarker(int sessionId, long code, String name, String description, boolean enabled, double startTime, double endTime) {
		super(sessionId, code, startTime, endTime);
		this.name = name;
		this.description = description;
		this.enabled = enabled;
	}

	public long getId() {
		return getCode();
	}

	public boolean isEnabled() {
		return enabled;
	}
}
