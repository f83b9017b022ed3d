/*
 * Gives the concrete tree-table models their root and listener bookkeeping, and works out leafness
 * and child indexes from the subclass's getChildCount and getChild. It also marks the tree column
 * by its column class, so a subclass only supplies children and column data.
 */
package com.elvazo.treeTable.common;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Root, listeners and the TreeModel plumbing shared by the tree-table models. Cells are read-only
 * unless a model overrides isCellEditable and setValueAt.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {
	protected Object root;
	protected EventListenerList listenerList = new EventListenerList();

	public AbstractTreeTableModel(Object root) {
		this.root = root;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public boolean isLeaf(Object node) {
		// A node with no children counts as a leaf, so an expandable node with an empty child list
		// draws no expand mark.
		return getChildCount(node) == 0;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// Linear scan by equals, calling getChildCount on each pass; the first equal child wins,
		// and -1 means the node is not a child of parent.
		for (int i = 0; i < getChildCount(parent); i++) {
			if (getChild(parent, i).equals(child)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean isTreeColumn(int column) {
		// The tree column is whichever column reports TreeTableModel.class, the class TreeTable
		// registers its tree renderer for.
		return getColumnClass(column) == TreeTableModel.class;
	}

	@Override
	public boolean isCellEditable(Object node, int column) {
		return false;
	}

	@Override
	public void setValueAt(Object value, Object node, int column) {
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	/** Tells the listeners that the whole tree below the root changed. */
	public void fireTreeStructureChanged() {
		// The event's path is only the root, so listeners such as JTree rebuild everything below
		// it rather than one branch.
		TreeModelEvent e = new TreeModelEvent(this, new Object[] { root });
		for (TreeModelListener l : listenerList.getListeners(TreeModelListener.class)) {
			l.treeStructureChanged(e);
		}
	}
}
