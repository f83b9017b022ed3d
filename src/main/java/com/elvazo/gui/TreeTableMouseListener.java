package com.elvazo.gui;

import com.elvazo.treeTable.general.DataTreeNode;
import com.elvazo.treeTable.general.NodeType;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * Clicks in the Manage Data tree table: a selection shows the descriptions of what is selected; a
 * double click on a session opens its event markers.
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
		if (e.getClickCount() == 2 && paths != null && paths.length == 1) {
			DataTreeNode node = (DataTreeNode) paths[0].getLastPathComponent();
			if (node.nodeType == NodeType.IMPORTED_SESSION) {
				panel.showMarkerDialog(node.trialName, node.sessionInfo.number, node.source);
			}
		}
	}
}
