package com.elvazo.treeTable.general;

import com.elvazo.analytics.DataSourceDetails;
import com.elvazo.consensys.common.IconKey;
import com.elvazo.driverUtilities.ShimmerVersionInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.SessionInfo;
import com.elvazo.treeTable.common.BaseTreeRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the data (export) tree table: a trial, a data source, an imported session, a device or
 * a channel (nodeType, a NodeType value). A session row has its session (sessionInfo); a device row
 * its radio (radioDetails), firmware and sync state. The set...Enter and set...Orange flags mark
 * the cell icons the mouse is over.
 */
public class DataTreeNode extends BaseTreeRow {
	public int nodeType;
	public String name;
	public String trialName;
	public String startText = "";
	public String durationText = "";
	public String sizeText = "";
	public ConnectionType source;
	public SessionInfo sessionInfo;
	public DataSourceDetails radioDetails;
	public ShimmerVersionInfo versionInfo;
	public String driverInstance = "";
	public IconKey syncIcon;
	public IconKey rtcIcon;
	public boolean syncAvailable;
	public boolean newSyncAvailable;
	public boolean syncCompleted;
	public boolean synced;
	public boolean master;
	public int offsetCount;
	public boolean rtcValid = true;
	public boolean streaming;
	public boolean webcam;
	public List issues = new ArrayList();
	public List primaryChannels = new ArrayList();
	public List secondaryChannels = new ArrayList();
	public boolean syncEnter;
	public boolean configureOrange;
	public boolean reportOrange;
	public boolean streamingEnter;
	private final List children;

	public DataTreeNode(int nodeType, String name, List children) {
		this.nodeType = nodeType;
		this.name = name;
		this.children = children == null ? new ArrayList() : children;
		leaf = this.children.isEmpty();
	}

	public List getChildren() {
		return children;
	}

	/** The number of devices below this row. */
	public int getDataCount() {
		int count = 0;
		for (Object child : children) {
			DataTreeNode node = (DataTreeNode) child;
			count += node.nodeType == NodeType.DEVICE ? 1 : node.getDataCount();
		}
		return count;
	}

	/** Every device below this row has been synchronised. */
	public boolean isComplete() {
		for (Object child : children) {
			DataTreeNode node = (DataTreeNode) child;
			if (node.nodeType == NodeType.DEVICE ? !node.synced : !node.isComplete()) {
				return false;
			}
		}
		return true;
	}

	public String getDriverInstance() {
		return driverInstance;
	}

	public boolean hasIssues() {
		return !issues.isEmpty();
	}

	public boolean hasPrimaryChannels() {
		return !primaryChannels.isEmpty();
	}

	public boolean hasSecondaryChannels() {
		return !secondaryChannels.isEmpty();
	}

	public boolean isStreaming() {
		return streaming;
	}

	public boolean hasWebcam() {
		return webcam;
	}

	public void setSyncEnter(boolean syncEnter) {
		this.syncEnter = syncEnter;
	}

	public void setConfigureOrange(boolean configureOrange) {
		this.configureOrange = configureOrange;
	}

	public void setReportOrange(boolean reportOrange) {
		this.reportOrange = reportOrange;
	}

	public void setStreamingEnter(boolean streamingEnter) {
		this.streamingEnter = streamingEnter;
	}

	/** The cell of a column (from 0, as ColumnIndex less one). */
	public Object getValue(int column) {
		switch (column + 1) {
		case ColumnIndex.NAME:
			return name;
		case ColumnIndex.START_TIME:
			return startText;
		case ColumnIndex.DURATION:
			return durationText;
		case ColumnIndex.SIZE:
			return sizeText;
		case ColumnIndex.SYNC:
			return syncIcon;
		case ColumnIndex.RTC:
			return rtcIcon;
		case ColumnIndex.CONFIGURE:
			return Boolean.valueOf(hasIssues());
		case ColumnIndex.REPORT:
			return Boolean.valueOf(hasPrimaryChannels() || hasSecondaryChannels());
		default:
			return Boolean.valueOf(isStreaming());
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
