package com.elvazo.treeTable.general;

import com.elvazo.analytics.DataSourceDetails;
import com.elvazo.consensys.common.IconKey;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;
import com.elvazo.treeTable.common.BaseTreeRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the data (export) tree table: a trial (its database name, trialName), a data source, an
 * imported session (sessionInfo), a device of the session (deviceKey) or one of its channels
 * (nodeType, a NodeType value). A device row also has its radio (radioDetails), firmware and sync
 * state. The set...Enter and set...Orange flags mark the cell icons the mouse is over.
 */
public class DataTreeNode extends BaseTreeRow {
	public int nodeType;
	public String trialName;
	public ConnectionType source;
	public Session2 sessionInfo;
	/** The trial of a trial row. */
	public Trial trialInfo;
	public String deviceKey;
	public ChannelInfo channel;
	public DataSourceDetails radioDetails;
	public DevicePacket versionInfo;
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
	private final List children = new ArrayList();

	public DataTreeNode(int nodeType, String trialName, ConnectionType source) {
		this.nodeType = nodeType;
		this.trialName = trialName;
		this.source = source;
	}

	public void add(DataTreeNode child) {
		children.add(child);
		leaf = false;
	}

	public int getChildCount() {
		return children.size();
	}

	public DataTreeNode getChildAt(int index) {
		return (DataTreeNode) children.get(index);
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
			return toString();
		case ColumnIndex.START_TIME:
			return trialInfo != null ? trialInfo.minTimeText : sessionInfo == null || nodeType != NodeType.IMPORTED_SESSION ? "" : sessionInfo.startText;
		case ColumnIndex.DURATION:
			return trialInfo != null ? trialInfo.durationText : sessionInfo == null || nodeType != NodeType.IMPORTED_SESSION ? "" : sessionInfo.durationText;
		case ColumnIndex.SIZE:
			return trialInfo != null ? trialInfo.totalSizeText : sessionInfo == null || nodeType != NodeType.IMPORTED_SESSION ? "" : sessionInfo.totalSizeText;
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
		switch (nodeType) {
		case NodeType.DATA_SOURCE:
			return source.getDisplayName();
		case NodeType.IMPORTED_SESSION:
			return "Session " + sessionInfo.number;
		case NodeType.DEVICE:
			return deviceKey;
		case NodeType.CHANNEL:
			return channel.channelName;
		default:
			return trialName;
		}
	}
}
