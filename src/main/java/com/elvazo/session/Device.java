package com.elvazo.session;

/**
 * An event definition of a trial (a row of the Events table): its code, name, description,
 * selection and trigger mode, and whether any session uses it.
 */
public class Device {

	private final long code;
	private final String name;
	private final String description;
	private final int selected;
	private final TriggerMode triggerMode;
	private boolean unused;
	private boolean usedInSessions;
	private int sort = EventSort.STORED;

	public Device(long code, String name, String description, int selected, TriggerMode triggerMode) {
		this.code = code;
		this.name = name;
		this.description = description;
		this.selected = selected;
		this.triggerMode = triggerMode;
	}

	public long getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getSelected() {
		return selected;
	}

	public TriggerMode getTriggerMode() {
		return triggerMode;
	}

	public boolean isUnused() {
		return unused;
	}

	public void setUnused(boolean unused) {
		this.unused = unused;
	}

	public boolean isUsedInSessions() {
		return usedInSessions;
	}

	public void setUsedInSessions(boolean usedInSessions) {
		this.usedInSessions = usedInSessions;
	}

	/** @return one of the EventSort constants */
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
