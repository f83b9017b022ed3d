package com.elvazo.demographics;

import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.treeTable.common.TreeTable;

import javax.swing.JPanel;

/** Holds the Manage Segments demographic tree (built by SegmentPanel) and its expand/collapse bar. */
final class DemographicTreeHolder {
	private ConsensysMainPanel mainPanel;
	TreeTable treeTable;

	DemographicTreeHolder(ConsensysMainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	final JPanel createToolBar() {
		return RespondentTreeHolder.createExpandBar(this::getTreeTable);
	}

	private TreeTable getTreeTable() {
		return this.treeTable;
	}
}
