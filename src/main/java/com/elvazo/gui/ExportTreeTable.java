package com.elvazo.gui;

import com.elvazo.treeTable.common.BaseTreeTable;
import com.elvazo.treeTable.common.TreeTableType;
import com.elvazo.treeTable.general.DataTreeNode;
import com.elvazo.treeTable.general.DataTreeTableModel;

import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * The Manage Data tab's tree table of trials. Its tooltips come from ExportDataPanel.buildCellToolTip
 * for the node and column under the mouse.
 */
public final class ExportTreeTable extends BaseTreeTable {

	/** Set by the Manage Data tab: the table lists trials for export. */
	public boolean exportMode;

	ExportTreeTable(ExportDataPanel panel, DataTreeTableModel model, TreeTableType type) {
		super(model, type);
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		if (e == null) return null;
		int row = rowAtPoint(e.getPoint());
		int column = columnAtPoint(e.getPoint());
		TreePath path = row < 0 ? null : tree.getPathForRow(row);
		if (path == null || column < 0) return null;
		return ExportDataPanel.buildCellToolTip((DataTreeNode) path.getLastPathComponent(), convertColumnIndexToModel(column));
	}
}
