package com.elvazo.treeTable.device;

/**
 * The kinds of SimpleNode rows in the demographics tree: the root, a demographic and one of its
 * values (the SimpleNodeKind values).
 */
public final class SimpleNodeType {
	public static final int ROOT = SimpleNodeKind.TOP_LEVEL;
	public static final int DEMOGRAPHIC = SimpleNodeKind.GROUP;
	public static final int DEMOGRAPHIC_VALUE = SimpleNodeKind.ITEM;

	private SimpleNodeType() {
	}
}
