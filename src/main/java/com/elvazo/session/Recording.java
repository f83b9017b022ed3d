package com.elvazo.session;

/**
 * One device's recording within a session: its time range, file size, clock and sync state, and
 * a key and value describing it.
 */
public class Recording {

	public double startTime;
	public double endTime;
	public double fileSize;
	public boolean hasRtc;
	public boolean syncEnabled;
	public int syncLevel;
	public boolean deviceSynced;
	public boolean pending;
	public boolean synced;
	public String key = "";
	public String value = "";
	public boolean primaryFlag;
	public boolean secondaryFlag;
	public double score;
	public boolean excluded;

	public boolean isExcluded() {
		return excluded;
	}
}
