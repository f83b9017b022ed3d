/*
 * Checks StatsTreeModel shown in a TreeTable. Only the group row shows until expansion, and group
 * rows leave the figure column blank. Leaf figures are shown with two decimals, and NaN shows as
 * N/A.
 */
package com.elvazo.treeTable;

import static org.junit.Assert.assertEquals;

import com.elvazo.treeTable.common.TreeTable;
import com.elvazo.treeTable.common.ViewMode;
import com.elvazo.treeTable.device.StatsNode;
import com.elvazo.treeTable.device.StatsNodeKind;
import com.elvazo.treeTable.device.StatsTreeModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class StatsTreeTableTest {

	@Test
	public void groupRowsExpandToLeavesWithTheirFigures() {
		StatsNode hr = new StatsNode(StatsNodeKind.LEAF, "Heart rate", "", "HR", "", "a/hr", 71.456, 90, null);
		StatsNode gsr = new StatsNode(StatsNodeKind.LEAF, "GSR", "", "GSR", "", "a/gsr", Double.NaN, 3, null);
		StatsNode device = new StatsNode(StatsNodeKind.GROUP, "Device A", "A", new ArrayList<>(Arrays.asList(hr, gsr)));
		StatsNode root = new StatsNode(StatsNodeKind.TOP_LEVEL, "Stats", "", new ArrayList<>(Arrays.asList(device)));
		TreeTable table = new TreeTable(new StatsTreeModel(root), ViewMode.UNKNOWN);

		// The top-level node is not shown as a row, so the device group is the only row before
		// expansion.
		assertEquals(1, table.getRowCount());
		assertEquals("", table.getValueAt(0, 2));
		table.expandAll();
		assertEquals(3, table.getRowCount());
		// 71.456 is rounded to two decimals, giving 71.46, and the integer 3 in column 3 likewise
		// shows as 3.00.
		assertEquals("71.46", table.getValueAt(1, 2));
		assertEquals("N/A", table.getValueAt(2, 2));
		assertEquals("3.00", table.getValueAt(2, 3));
		assertEquals(3, table.countNodes(table.tree.getModel()));
	}
}
