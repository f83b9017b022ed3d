package com.elvazo.treeTable.general;

/**
 * The kinds of row in the data tree tables, from 1. The import tables number their rows from 0,
 * so they use these values less one.
 */
public final class NodeType {
	public static final int ROOT = 1;
	public static final int TRIAL = 2;
	public static final int SESSION = 3;
	public static final int GROUP = 4;
	public static final int UNASSIGNED = 5;
	public static final int IMPORTED_SESSION = 6;
	public static final int DATA_SOURCE = 7;
	public static final int DEVICE = 8;
	public static final int CHANNEL = 9;

	private NodeType() {
	}
}
