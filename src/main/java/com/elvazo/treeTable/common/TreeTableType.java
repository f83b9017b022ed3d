package com.elvazo.treeTable.common;

/**
 * The kind of data a tree table lists.
 */
public enum TreeTableType {
	EXPORT
}
