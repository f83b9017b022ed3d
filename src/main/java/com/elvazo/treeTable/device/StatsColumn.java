/*
 * Defines the four stats columns in display order; each constant's ordinal is its column index,
 * and its label is the header text.
 */
package com.elvazo.treeTable.device;

public enum StatsColumn {

	
	TREE("Name"),
	PLOT_SUPPORT(""), 
	AVG("Avg"), 
	MAX("Max");

	String label;

	// Private constructor
	private StatsColumn(String label) {
		this.label = label;
	}
}
