/*
 * Handles the mouse release on the demographics panel's session tree table.
 */
package com.elvazo.demographics;

import com.elvazo.treeTable.common.TreeTable;
import com.elvazo.treeTable.general.ConfigTreeNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * A click on the session tree picks the session whose respondents the demographics table shows.
 */
final class TableMouseListener extends MouseAdapter {
	private DemographicsPanel panel;

	TableMouseListener(DemographicsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		TreeTable treeTable = this.panel.treeTableController.treeTable;
		// The clicked path comes from the row under the pointer.
		TreePath clicked = treeTable.getPathForRow(treeTable.rowAtPoint(e.getPoint()));
		TreePath[] selected = treeTable.tree.getSelectionPaths();
		// If the point has no path or nothing is selected, the panel is left unchanged.
		if (clicked != null && selected != null) {
			// Both the whole selection and the clicked node are passed, so the panel knows which
			// node was clicked among the selected ones.
			this.panel.updateSelectedNode(selected, (ConfigTreeNode) clicked.getLastPathComponent());
			this.panel.refreshDemographics();
			this.panel.updateCardView();
		}
	}
}
