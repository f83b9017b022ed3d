package com.elvazo.gui;

import com.elvazo.treeTable.general.ColumnIndex;
import com.elvazo.treeTable.general.DataTreeNode;
import com.elvazo.treeTable.general.NodeType;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * Clicks in the Manage Data tree table: a selection shows the descriptions of what is selected; a
 * double click on a session opens its event markers; a click on the PLAYBACK cell of a live
 * (Bluetooth) session plays it back.
 */
final class TreeTableMouseListener extends MouseAdapter {
	private final ExportDataPanel panel;

	TreeTableMouseListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		TreePath[] paths = panel.manageDataTreeTable.tree.getSelectionPaths();
		panel.showSection(paths == null || paths.length == 0 ? "No Trial Selected" : "Trial Selected");
		ExportTreeTable table = panel.manageDataTreeTable;
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		if (row >= 0 && column >= 0 && table.convertColumnIndexToModel(column) == ColumnIndex.PLAYBACK - 1) {
			DataTreeNode node = (DataTreeNode) table.getPathForRow(row).getLastPathComponent();
			if (node.nodeType == NodeType.IMPORTED_SESSION && node.isStreaming()) {
				((ConsensysMainPanel) panel.consensysApi).startPlayback(node.trialName, node.sessionInfo.number, node.source);
				return;
			}
		}
		if (e.getClickCount() == 2 && paths != null && paths.length == 1) {
			DataTreeNode node = (DataTreeNode) paths[0].getLastPathComponent();
			if (node.nodeType == NodeType.IMPORTED_SESSION) {
				panel.showMarkerDialog(node.trialName, node.sessionInfo.number, node.source);
			}
		}
	}
}
