/*
 * Lists the single column of the simple tree table together with its header label.
 */
package com.elvazo.treeTable.device;

public enum SimpleColumn {
	TREE(0, "Name");

	String label;

	// Private constructor
	private SimpleColumn(int value, String label) {
		this.label = label;
	}
}
