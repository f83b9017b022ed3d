/*
 * Integer codes for SimpleNode row levels, counted from 0.
 */
package com.elvazo.treeTable.device;

/**
 * Kinds of SimpleNode rows.
 */
public final class SimpleNodeKind {
	public static final int TOP_LEVEL = 0;
	public static final int GROUP = 1;
	public static final int ITEM = 2;
}
