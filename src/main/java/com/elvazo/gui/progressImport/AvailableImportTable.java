package com.elvazo.gui.progressImport;

import com.elvazo.treeTable.common.BaseTreeTable;
import com.elvazo.treeTable.common.ViewMode;
import com.elvazo.treeTable.general.TreeTableModel;

/**
 * The AVAILABLE TRIALS table of the sessions card: the trials and their sessions not yet moved on.
 */
final class AvailableImportTable extends BaseTreeTable {
	private SessionProgressPanel panel;

	AvailableImportTable(SessionProgressPanel panel, TreeTableModel model, ViewMode viewMode) {
		super(model, viewMode);
		this.panel = panel;
	}
}
