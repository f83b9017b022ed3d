package com.elvazo.session;

import com.elvazo.consensys.common.SettingsDefaults;
import com.elvazo.driverUtilities.DebugLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents a single trial and its sessions.
 */
public final class Trial implements Serializable {
	// Fields
	public String name;
	/** Folder name; its first "_"-separated part is the start timestamp in seconds */
	public String folderName;
	public long startTimestamp;
	public String startDateText;

	/** Name + date used for display */
	public String displayName;

	// Totals
	public double minStartTime;
	public String minTimeText;
	public double totalDuration;
	public String durationText;
	public double totalSize;
	public String totalSizeText;
	private int timeFormat;

	/** Version string compared in isCompatibleWith() */
	public String versionLimit;
	public int index;

	public List entries;
	public List attachments;

	/** Trial-level description */
	public String description;
	/** The trial's sampling rate, comment, scale, notes and unit as the configuration tree lists them. */
	public double sampleRate;
	public String comment = "";
	public double scale;
	public String notes = "";
	public String unit = "";
	/** Trial-level metadata key-value pairs */
	public HashMap metadata;

	/**
	 * Per-source session maps.
	 * Key: {@link com.elvazo.session.ConnectionType},
	 * Value: TreeMap of Session2.
	 */
	public TreeMap mapsBySource;

	/** Session descriptions by session index */
	public TreeMap descriptionsByIndex;

	/** Session descriptions by session index for PC_BT */
	public TreeMap pcDescriptions;

	/** Devices by ID.
	 *  Key: device ID (Long), Value: Device. */
	public LinkedHashMap devicesById;

	/** Calibration events, grouped by connection type.
	 *  Outer key: {@link com.elvazo.session.ConnectionType},
	 *  Inner key: Integer,
	 *  Value: list of CalibrationRecord. */
	public LinkedHashMap eventsBySource;

	private boolean selected;

	/** Session ids with a description card, each list starting with 0, the trial itself. */
	public List sdSessionIds = new ArrayList();
	public List pcSessionIds = new ArrayList();

	// Counts
	public int sampleCount;
	public int eventCount;

	/**
	 * folderName must be non-null and start with digits before its first "_", or parsing throws.
	 * Example: "1234_run" gives startTimestamp 1234 seconds, formatted from "1234000"
	 * milliseconds.
	 */
	public Trial(String name, String folderName, int timeFormat) {
		this.entries = new ArrayList();
		this.attachments = new ArrayList();
		this.description = "Insert Trial Description Here..";
		this.metadata = new HashMap();
		this.mapsBySource = new TreeMap();
		this.descriptionsByIndex = new TreeMap();
		this.pcDescriptions = new TreeMap();
		this.devicesById = new LinkedHashMap();
		this.eventsBySource = new LinkedHashMap();
		this.startTimestamp = 0;
		this.totalDuration = 0.0;
		this.minTimeText = "";
		this.durationText = "";
		this.totalSizeText = "";
		this.name = name;
		this.timeFormat = timeFormat;
		this.folderName = folderName;

		// Parse start timestamp (seconds) from the first "_"-separated part of the folder name
		String[] folderParts = folderName.split("_");
		this.startTimestamp = Long.parseLong(folderParts[0]);
		this.startDateText = DebugLogger.formatTimestamp(
				Long.toString(Long.parseLong(folderParts[0]) * 1000), false, this.timeFormat);
		this.displayName = name + " - " + this.startDateText;

		// Initialize per-source maps for all known connection types
		for (ConnectionType ct : ConnectionType.values()) {
			// Every ConnectionType gets an empty map here, so getMapForSource returns non-null for
			// all of them.
			mapsBySource.put(ct, new TreeMap());
		}
	}

	/**
	 * Compute aggregate totals from all sessions.
	 * Call after all sessions have been populated.
	 */
	public final void updateTotals() {
		// minStartTime is the smallest nonzero session start across all sources, and 0 means none.
		// totalDuration sums session durations across all sources.
		this.minStartTime = 0.0;
		this.totalDuration = 0.0;

		for (ConnectionType ct : ConnectionType.values()) {
			if (mapsBySource.containsKey(ct)) {
				Collection sessions = getMapForSource(ct).values();
				Iterator it = sessions.iterator();
				while (it.hasNext()) {
					Session2 s = (Session2) it.next();
					this.totalDuration += s.duration;
					if (s.startTime != 0.0) {
						if (this.minStartTime == 0.0 || this.minStartTime > s.startTime) {
							this.minStartTime = s.startTime;
						}
					}
				}
			}
		}

		this.durationText = SessionUtils.formatDuration(this.totalDuration);
		// Formatted as milliseconds after truncation to long.
		this.minTimeText = DebugLogger.formatTimestamp(Long.toString((long) this.minStartTime), false, this.timeFormat);
	}

	/**
	 * Check if this trial is compatible with the current app version.
	 * @param appVersion current app version string (e.g. "2.1.0")
	 * @return true if compatible, or if either version is missing
	 */
	public final boolean isCompatibleWith(String appVersion) {
		// Returns true only when the app major is at most the limit major, the app minor is at
		// most the limit minor, and the app patch is strictly greater. Both parsed arrays need at
		// least three parts. Example: limit "2.1.0" with app "2.1.1" gives true, and app "2.1.0"
		// gives false.
		if (this.versionLimit != null) {
			if (appVersion != null) {
				int[] appParts = SettingsDefaults.parseVersion(appVersion);
				int[] traceParts = SettingsDefaults.parseVersion(this.versionLimit);
				if (appParts[0] <= traceParts[0]
					&& appParts[1] <= traceParts[1]
					&& appParts[2] > traceParts[2]) {
					return true;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the trial description, or a placeholder text if none was entered.
	 */
	public final String getDescription() {
		// Must match the constructor default exactly for the placeholder to be replaced.
		if (this.description.equals("Insert Trial Description Here..")) {
			return "No description available";
		}
		return this.description;
	}

	/**
	 * Get description for a session index, preferring PC description for PC_BT connection type.
	 * @param index session index
	 * @param connectionType the connection type being viewed
	 * @return description text
	 */
	public final String getDescriptionFor(int index, ConnectionType connectionType) {
		String desc;
		// PC_BT reads only pcDescriptions, with no fallback to descriptionsByIndex.
		if (connectionType == ConnectionType.PC_BT) {
			desc = (String) this.pcDescriptions.get(index);
		} else {
			desc = (String) this.descriptionsByIndex.get(index);
		}
		// A missing entry and the trial placeholder text both become "No description available".
		if (desc == null || desc.equals("Insert Trial Description Here..")) {
			desc = "No description available";
		}
		return desc;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final boolean isSelected() {
		return this.selected;
	}

	public final void setTotalSize(double size) {
		this.totalSize = size;
		this.totalSizeText = DebugLogger.formatSize(this.totalSize);
	}

	/**
	 * Creates a deep copy of this trial via binary serialization.
	 */
	public final Trial copy() {
		// Everything reachable from this trial must be Serializable. On any failure the trace is
		// printed and null is returned, so callers must handle null.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(this);
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(bytes.toByteArray()));
			return (Trial) in.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Get the session map for a specific connection type.
	 * @param connectionType the source platform/connection
	 * @return TreeMap of sessions for that source, or null if not found
	 */
	public final TreeMap getMapForSource(ConnectionType connectionType) {
		return (TreeMap) this.mapsBySource.get(connectionType);
	}

	/**
	 * Check if the trial has no sessions loaded from any source.
	 * @return true if all per-source maps are empty
	 */
	/** Whether responses (events) were recorded with the trial. */
	public final boolean hasResponses() {
		return eventsBySource != null && !eventsBySource.isEmpty();
	}

	public final boolean hasNoEntries() {
		Iterator it = this.mapsBySource.values().iterator();
		while (it.hasNext()) {
			TreeMap map = (TreeMap) it.next();
			if (!map.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Find the device ID for a given device name.
	 * @param deviceName the device name to search for
	 * @return the device ID, or -1 if not found
	 */
	public final long findDeviceIdByName(String deviceName) {
		// Returns the first match in insertion order. Names are compared with equals on the stored
		// device's name.
		long result = -1;
		Iterator it = devicesById.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Device device = (Device) entry.getValue();
			if (device.getName().equals(deviceName)) {
				result = (Long) entry.getKey();
				break;
			}
		}
		return result;
	}

	/**
	 * Check if a calibration event with the given time exists for a source and key.
	 * @param from connection type to search
	 * @param sensorName key of the event list
	 * @param calibTime the calibration timestamp
	 * @return true if a matching event exists
	 */
	public final boolean containsEvent(ConnectionType from, Integer sensorName, long calibTime) {
		LinkedHashMap devices = (LinkedHashMap) this.eventsBySource.get(from);
		if (devices == null) return false;
		List existing = (List) devices.get(sensorName);
		if (existing == null) return false;
		Iterator it = existing.iterator();
		while (it.hasNext()) {
			CalibrationRecord ev = (CalibrationRecord) it.next();
			// Matches on exact millisecond equality only.
			if (ev.getTime() == calibTime) {
				return true;
			}
		}
		return false;
	}

}
