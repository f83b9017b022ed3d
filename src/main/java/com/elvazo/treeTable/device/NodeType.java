package com.elvazo.treeTable.device;

/**
 * Kinds of ShimmerNode rows.
 */
public final class NodeType {
	public static final int DEFAULT = 0;
	public static final int DEVICE = 1;
	public static final int SPAN = 2;
}
