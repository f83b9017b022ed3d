package com.elvazo.treeTable.liveData;

/**
 * Kinds of LiveDataNode rows.
 */
public enum NodeType {
	UNKNOWN, ROOT, SHIMMER_DEVICE, SENSOR, CHANNEL
}
