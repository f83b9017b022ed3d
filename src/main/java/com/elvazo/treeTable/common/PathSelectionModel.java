package com.elvazo.treeTable.common;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The row selection of a TreeTable, which also answers for the tree's paths. isPathSelectable is
 * true for a path that one of its selected ancestors already covers, so the callers that walk the
 * selected paths act on each branch once, at its top.
 */
public class PathSelectionModel extends DefaultListSelectionModel {
	private final JTree tree;

	public PathSelectionModel(JTree tree) {
		this.tree = tree;
	}

	public boolean isPathSelectable(TreePath path) {
		for (TreePath parent = path.getParentPath(); parent != null; parent = parent.getParentPath()) {
			if (tree.isPathSelected(parent)) {
				return true;
			}
		}
		return false;
	}
}
