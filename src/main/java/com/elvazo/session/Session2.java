/*
 * Summarises one session from its recordings map, whose values are cast to Recording. Each update
 * method walks that map and refreshes its own derived fields. Nothing recomputes automatically, so
 * callers run the updates after changing recordings. updateRange and setRange both end in
 * updateTextFields, which sets the duration before formatting the times.
 */
package com.elvazo.session;

import com.elvazo.analytics.DataSourceDetails;
import com.elvazo.consensys.common.IconKey;
import com.elvazo.driverUtilities.DebugLogger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class Session2 implements Serializable {
	public int number;
	public double startTime;
	public String startText;
	public double endTime;
	private String endText;
	public double duration;
	public String durationText;
	private double totalSize;
	public String totalSizeText;
	/**
	 * Filled by updateRtcState and updateSyncState; syncState stays null when updateSyncState
	 * stops early.
	 */
	public IconKey rtcState;
	public IconKey syncState;
	public boolean allSynced;
	public boolean anyPending;
	public String description;
	/** The session's comment, scale, notes and unit as the configuration tree lists them. */
	public String comment = "";
	public double scale;
	public String notes = "";
	public String unit = "";

	// Recordings
	public LinkedHashMap recordings;
	public LinkedHashMap recordingsByKey;
	// The study recordings of this session, by MAC address
	public LinkedHashMap<String, DataSourceDetails> devices = new LinkedHashMap<String, DataSourceDetails>();
	/** Channels made by processing this session (aggregator tables), by name. */
	public LinkedHashMap processedChannels = new LinkedHashMap();

	// Sync summary
	private int unsyncedCount;
	public int sessionOnlyCount;
	public int syncedCount;

	// RTC summary
	public int rtcCount;

	// Time format
	private int timeFormat;

	/**
	 * sessionNumber is unboxed, so a null argument throws NullPointerException.
	 */
	public Session2(Integer sessionNumber) {
		this.number = -1;
		this.startTime = 0.0;
		this.startText = "";
		this.endTime = 0.0;
		this.endText = "";
		this.duration = 0.0;
		this.durationText = "";
		this.totalSize = 0.0;
		this.totalSizeText = "";
		this.allSynced = true;
		this.anyPending = false;
		this.description = "Insert Session Description Here..";
		this.recordings = new LinkedHashMap();
		this.recordingsByKey = new LinkedHashMap();
		this.unsyncedCount = 0;
		this.sessionOnlyCount = 0;
		this.syncedCount = 0;
		this.rtcCount = 0;
		this.timeFormat = 0;

		{
			this.number = sessionNumber;
		}
	}

	/**
	 * 0.0 means unset: start becomes the smallest non-zero recording start, end the largest end;
	 * e.g. starts 5, 0, 3 with ends 10, 8, 12 give start 3, end 12.
	 */
	public final void updateRange(int timeFormat) {
		this.startTime = (double) 0;
		this.endTime = (double) 0;
		// The format is kept so setRange can reuse it later.
		this.timeFormat = timeFormat;

		Iterator recordingIterator = this.recordings.values().iterator();

		while (recordingIterator.hasNext()) {
			Recording recording = (Recording) recordingIterator.next();

			label0:
			{
				if (recording.startTime != 0.0) {
					if (this.startTime != 0.0) {
						if (this.startTime <= recording.startTime) {
							// Leaving the block only skips the start update; the end check below
							// still runs for this recording.
							break label0;
						}
					}

					this.startTime = recording.startTime;
				}
			}

			if (this.endTime != 0.0) {
				if (this.endTime >= recording.endTime) {
					continue;
				}
			}

			this.endTime = recording.endTime;
		}

		this.updateTextFields();
	}

	private void updateTextFields() {
		double end = this.endTime;
		double start = this.startTime;
		{
			this.updateDuration();
		}

		this.startText = DebugLogger.formatTimestamp(Long.toString((long) this.startTime), false, this.timeFormat);
		this.endText = DebugLogger.formatTimestamp(Long.toString((long) this.endTime), false, this.timeFormat);
	}

	public final void updateTotalSize() {
		this.totalSize = (double) 0;

		Iterator it = this.recordings.values().iterator();
		while (it.hasNext()) {
			Recording recording = (Recording) it.next();
			this.totalSize += recording.fileSize;
		}

		this.totalSizeText = DebugLogger.formatSize(this.totalSize);
	}

	public final void updateRtcState() {
		this.rtcCount = 0;

		Iterator it = this.recordings.values().iterator();
		while (it.hasNext()) {
			Recording recording = (Recording) it.next();

			if (recording.hasRtc) {
				++this.rtcCount;
			}
		}

		// With no recordings the count is 0, giving NONE_RTC.
		if (this.rtcCount == 0) {
			this.rtcState = IconKey.NONE_RTC;
		} else {
			if (this.rtcCount == this.recordings.size()) {
				this.rtcState = IconKey.ALL_RTC;
			} else {
				this.rtcState = IconKey.AT_LEAST_ONE_RTC;
			}
		}
	}

	public final void updateSyncState() {
		this.unsyncedCount = 0;
		this.sessionOnlyCount = 0;
		this.syncedCount = 0;

		int recordingCount = this.recordings.size();
		Iterator recordingIterator = this.recordings.values().iterator();

		while (recordingIterator.hasNext()) {
			Recording recording = (Recording) recordingIterator.next();

			// Level 1 is session-only; otherwise a recording counts as unsynced only when its
			// device isn't synced and its level is below 1, else as synced.
			if (recording.syncEnabled) {
				if (recording.syncLevel == 1) {
					++this.sessionOnlyCount;
				} else {
					if (!recording.deviceSynced && recording.syncLevel <= 1) {
						++this.unsyncedCount;
					} else {
						++this.syncedCount;
					}
				}
			} else if (recording.syncLevel == 0) {
				// A disabled recording at level 0 aborts with the counts partial; disabled
				// recordings at other levels are not counted.
				this.syncState = null;
				return;
			}
		}

		// An empty map gives 0 == 0 here, so it shows SYNC_DEVICE_NO; mixed counts, session-only
		// ones included, give SYNC_SESSION_SOME.
		if (this.unsyncedCount == recordingCount) {
			this.syncState = IconKey.SYNC_DEVICE_NO;
		} else {
			if (this.syncedCount == recordingCount) {
				this.syncState = IconKey.SYNC_DEVICE_YES;
			} else {
				this.syncState = IconKey.SYNC_SESSION_SOME;
			}
		}
	}

	/**
	 * Flags are only set, never reset here, so earlier calls' results persist; pending counts only
	 * for an unsynced recording.
	 */
	public final void updateFlags() {
		Iterator it = this.recordings.values().iterator();
		while (it.hasNext()) {
			Recording recording = (Recording) it.next();

			if (recording.pending && !recording.synced) {
				this.anyPending = true;
			}

			if (!recording.synced) {
				this.allSynced = false;
			}
		}
	}

	/**
	 * Returns the first match in map order, or an empty string.
	 */
	public final String getRecordingValue(String key) {
		Iterator it = this.recordings.values().iterator();
		while (it.hasNext()) {
			Recording recording = (Recording) it.next();
			if (recording.key.equals(key)) return recording.value;
		}

		return "";
	}

	public final boolean hasPrimaryFlag() {
		Iterator it = this.recordings.values().iterator();
		while (it.hasNext()) {
			Recording recording = (Recording) it.next();
			if (recording.primaryFlag) return true;
		}

		return false;
	}

	public final boolean hasSecondaryFlag() {
		Iterator it = this.recordings.values().iterator();
		while (it.hasNext()) {
			Recording recording = (Recording) it.next();
			if (recording.secondaryFlag) return true;
		}

		return false;
	}

	/**
	 * With nothing counted, 0.0 / 0.0 yields NaN.
	 */
	public final double getAverageScore() {
		double sum = 0.0;
		double count = 0.0;

		Iterator it = this.recordings.values().iterator();
		while (it.hasNext()) {
			Recording r = (Recording) it.next();
			if (!r.isExcluded()) {
				sum += r.score;
				count += 1.0;
			}
		}

		return sum / count;
	}

	public final int countNotExcluded() {
		int count = 0;

		Iterator it = this.recordings.values().iterator();
		while (it.hasNext()) {
			Recording r = (Recording) it.next();
			if (!r.isExcluded()) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Formats with the time format from the last updateRange, or 0.
	 */
	public final void setRange(double start, double end) {
		this.startTime = start;
		this.endTime = end;
		this.updateTextFields();
	}

	private void updateDuration() {
		// formatDuration reads this as milliseconds; e.g. 0 to 90000 gives 00:01:30.
		this.duration = this.endTime - this.startTime;
		this.durationText = SessionUtils.formatDuration(this.duration);
	}
}
