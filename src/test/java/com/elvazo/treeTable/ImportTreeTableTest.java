/*
 * Builds a tree with one trial and one session for the import view of BaseTreeTable. It checks the
 * visible rows, how a session's duration is formatted, and how PathSelectionModel treats a
 * selection holding both a trial and the session under it.
 */
package com.elvazo.treeTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvazo.consensys.common.DeviceSession;
import com.elvazo.consensys.common.FileRecord;
import com.elvazo.treeTable.common.BaseTreeTable;
import com.elvazo.treeTable.common.PathSelectionModel;
import com.elvazo.treeTable.common.ViewMode;
import com.elvazo.treeTable.general.NodeType;
import com.elvazo.treeTable.general.TableNode;
import com.elvazo.treeTable.general.TreeTableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.Test;

public class ImportTreeTableTest {

	/** A selected row under a selected trial is covered by it, so the stage acts on the trial only. */
	@Test
	public void selectedSessionUnderSelectedTrialIsCoveredByIt() {
		DeviceSession trial = new DeviceSession();
		trial.trialName = "Walk";
		FileRecord record = new FileRecord("", 0, 0L, "", 0, "", 0.0, 0.0, "Dev0");
		record.sessionName = "S1";
		// 3723000 ms is 1 h 2 min 3 s, which column 3 of the session row shows as 01:02:03.
		record.duration = 3723000;
		List sessions = new ArrayList(Arrays.asList(new TableNode(NodeType.SESSION - 1, record, null)));
		List trials = new ArrayList(Arrays.asList(new TableNode(NodeType.TRIAL - 1, trial, sessions)));
		BaseTreeTable table = new BaseTreeTable(new TreeTableModel(new TableNode(NodeType.ROOT - 1, "AllTrials", "", "", 0, 0L, 0, 0.0, 0.0, "", trials)), ViewMode.IMPORT);
		table.expandAll();
		// After expandAll the root itself is not a row, so row 0 is the trial and row 1 its
		// session.
		assertEquals(2, table.getRowCount());
		assertEquals("01:02:03", table.getValueAt(1, 3));
		table.treeTable.setSelectionRows(new int[] {0, 1});
		TreePath[] paths = table.treeTable.getSelectionPaths();
		PathSelectionModel selection = (PathSelectionModel) table.getSelectionModel();
		// isPathSelectable gives false for the first selected path and true for the second, yet
		// the selected row count stays 2.
		assertFalse(selection.isPathSelectable(paths[0]));
		assertTrue(selection.isPathSelectable(paths[1]));
		assertEquals(2, table.getSelectedRowCount());
	}
}
