/*
 * Fills RespondentTable's shared static shimmerNodes map with two docked devices and one undocked
 * device, then opens GqLoggingTable. The test checks that only docked devices get rows and that OK
 * writes each typed id to its node, giving an untouched row an empty id. It also checks that one
 * row and one logged device remain afterwards. clear() empties the map after each test, since
 * other tests share it.
 */
package com.elvazo.gui.gqTab;

import static org.junit.Assert.*;

import com.elvazo.treeTable.device.NodeType;
import com.elvazo.treeTable.device.ShimmerNode;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/** GQ logging: each docked device without a respondent id gets a row; OK gives the typed ids and keeps the rows left empty. */
public class GqLoggingTableTest {

	private static Component find(Container c, Class<?> type, String text) {
		for (Component k : c.getComponents()) {
			// The search is depth first; when text is given, the match is cast to AbstractButton,
			// so text lookups suit buttons only.
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) {
				return k;
			}
			Component f = k instanceof Container ? find((Container) k, type, text) : null;
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static ShimmerNode node(String name, boolean docked) {
		ShimmerNode node = new ShimmerNode(NodeType.DEVICE, name, null);
		node.docked = docked;
		// Registering the node here is what lets the dialog's refresh find it.
		RespondentTable.shimmerNodes.put(name, node);
		return node;
	}

	@After
	public void clear() {
		RespondentTable.shimmerNodes.clear();
	}

	@Test
	public void okGivesTypedIdsAndKeepsEmptyRows() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ShimmerNode a = node("GQ-A", true);
		ShimmerNode b = node("GQ-B", true);
		node("GQ-C", false);
		GqLoggingTable dialog = new GqLoggingTable("Add Respondant ID Panel", "Add Respondent ID(s)", "msg", null);
		dialog.refresh();
		// GQ-C is not docked, so only two rows appear.
		assertEquals(2, dialog.getRowCount());

		JTable table = (JTable) find(dialog.getContentPane(), JTable.class, null);
		table.setValueAt("R-17", 0, 1);
		((AbstractButton) find(dialog.getContentPane(), AbstractButton.class, "OK")).doClick();

		assertEquals("R-17", a.respondentId);
		// GQ-B's row was left untouched, and OK gives that node an empty id rather than null.
		assertEquals("", b.respondentId);
		// After OK the empty row stays listed, while the row given an id is counted as logged.
		assertEquals(1, dialog.getRowCount());
		assertEquals(1, dialog.getLoggedCount());
		dialog.dispose();
	}
}
