package com.elvazo.gui.progressImport;

import com.elvazo.treeTable.common.BaseTreeTable;
import com.elvazo.treeTable.common.ViewMode;
import com.elvazo.treeTable.general.TreeTableModel;

/**
 * The TRIALS FOR NEXT STAGE table of the sessions card: the sessions to import, by session number,
 * and those to delete.
 */
final class NextStageImportTable extends BaseTreeTable {
	private SessionProgressPanel panel;

	NextStageImportTable(SessionProgressPanel panel, TreeTableModel model, ViewMode viewMode) {
		super(model, viewMode);
		this.panel = panel;
	}
}
