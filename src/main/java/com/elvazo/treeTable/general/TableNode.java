package com.elvazo.treeTable.general;

import com.elvazo.consensys.common.DeviceSession;
import com.elvazo.consensys.common.FileRecord;
import com.elvazo.treeTable.common.BaseTreeRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A row of the import tables: the root, a trial (DeviceSession), a session group, or one device's
 * SD session (FileRecord). trialIndex and sessionIndex point back into the list of trials; -1 when
 * the row has none. nodeType is a NodeType value less one.
 */
public class TableNode extends BaseTreeRow {
	public static final String defaultLabel = "New session";
	public static final String existingLabel = "Existing session";
	public static final String unassignedLabel = "Not imported";

	public int nodeType;
	public int trialIndex = -1;
	public int sessionIndex = -1;
	public int groupNumber = -1;
	public String name;
	public String dateText;
	public String timeText;
	public Integer count;
	public long size;
	public int duration;
	public double startTime;
	public double rangeValue;
	public String deviceName;
	private final List children;

	public TableNode(int nodeType, String name, String dateText, String timeText, Integer count, long size, int duration,
			double startTime, double rangeValue, String deviceName, List children) {
		this.nodeType = nodeType;
		this.name = name;
		this.dateText = dateText;
		this.timeText = timeText;
		this.count = count;
		this.size = size;
		this.duration = duration;
		this.startTime = startTime;
		this.rangeValue = rangeValue;
		this.deviceName = deviceName;
		this.children = children == null ? new ArrayList() : children;
		leaf = this.children.isEmpty();
	}

	/** A row for a trial (DeviceSession) or a device's session (FileRecord). */
	public TableNode(int nodeType, Object data, List children) {
		this(nodeType, "", "", "", Integer.valueOf(0), 0L, 0, 0.0, 0.0, "", children);
		if (data instanceof FileRecord) {
			FileRecord record = (FileRecord) data;
			name = record.sessionName;
			dateText = record.dateText;
			timeText = record.startTimeValue == 0.0 ? "" : new SimpleDateFormat("HH:mm:ss").format(new Date((long) record.startTimeValue));
			size = record.fileSize;
			duration = record.duration;
			startTime = record.startTimeValue;
			rangeValue = record.rangeValue;
			deviceName = record.deviceName;
			trialIndex = record.trialIndex;
			sessionIndex = record.sessionIndex;
			groupNumber = record.assignedSession;
		} else if (data instanceof DeviceSession) {
			DeviceSession trial = (DeviceSession) data;
			name = trial.trialName;
			dateText = trial.startTime == 0 ? "" : new SimpleDateFormat("dd/MM/yyyy").format(new Date(trial.startTime));
			count = Integer.valueOf(trial.sessions.size());
			deviceName = trial.deviceIds.size() + " device(s)";
			trialIndex = trial.trialIndex;
		}
	}

	/** A group of sessions imported as one session number (or, with -1, not imported). */
	public TableNode(int nodeType, String label, int groupNumber, DeviceSession trial, List children) {
		this(nodeType, groupNumber < 0 ? label : label + " " + groupNumber, "", "", Integer.valueOf(children.size()), 0L, 0, 0.0, 0.0, "", children);
		this.groupNumber = groupNumber;
		this.trialIndex = trial.trialIndex;
	}

	public List getChildren() {
		return children;
	}

	public String getLabel() {
		return name;
	}

	/** The cell of a column (from 0, as TreeColumns less one). */
	public Object getValue(int column) {
		switch (column + 1) {
		case TreeColumns.NAME:
			return name;
		case TreeColumns.DATE:
			return dateText;
		case TreeColumns.TIME:
			return timeText;
		case TreeColumns.DURATION:
			return duration == 0 ? "" : String.format("%02d:%02d:%02d", duration / 3600000, duration / 60000 % 60, duration / 1000 % 60);
		default:
			return deviceName;
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
