/*
 * Integer codes for StatsNode row levels, from top level 0 down to leaf 3.
 */
package com.elvazo.treeTable.device;

/**
 * Kinds of StatsNode rows.
 */
public final class StatsNodeKind {
	public static final int TOP_LEVEL = 0;
	public static final int GROUP = 1;
	public static final int SUBGROUP = 2;
	public static final int LEAF = 3;
}
