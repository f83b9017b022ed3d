package com.elvazo.treeTable.common;

/**
 * A tree table's model that remembers which column its rows are sorted by, for the header.
 */
public interface SortableTreeTableModel {
	void setSortColumn(int column, boolean ascending);
}
