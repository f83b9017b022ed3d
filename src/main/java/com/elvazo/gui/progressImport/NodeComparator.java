package com.elvazo.gui.progressImport;

import com.elvazo.treeTable.general.TableNode;

import java.util.Comparator;

/**
 * Orders a trial's session groups by their session number.
 */
final class NodeComparator implements Comparator {
	private SessionProgressPanel panel;

	NodeComparator(SessionProgressPanel panel) {
		this.panel = panel;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return Integer.compare(((TableNode) o1).groupNumber, ((TableNode) o2).groupNumber);
	}
}
