package com.elvazo.demographics;

import static org.junit.Assert.*;

import com.elvazo.database.StudyDatabaseHandler;
import com.elvazo.treeTable.common.ViewMode;
import com.elvazo.treeTable.general.ConfigNodeType;
import com.elvazo.treeTable.general.ConfigTreeNode;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 2: the Manage Segments respondent tree lists a study's respondents under their trial, source and session. */
public class TreeTableControllerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void devices(ConfigTreeNode node, List<String> out) {
		if (node.nodeType == ConfigNodeType.DEVICE) {
			out.add(node.sourceName + "/" + node.sessionNumber + "/" + node.segmentData.deviceId + "/" + node.label);
		}
		for (Object child : node.getChildren()) {
			devices((ConfigTreeNode) child, out);
		}
	}

	@Test
	public void respondentTreeListsTheStudysRespondents() throws Exception {
		StudyDatabaseHandler h = new StudyDatabaseHandler("study", tmp.getRoot().getPath());
		h.open();
		h.populateSampleData(false);
		ConfigTreeNode root = new TreeTableController(null).buildTree(ViewMode.MANAGE_SEGMENTS_RESPONDENTS, h.getStudy(1).trials);
		List<String> rows = new ArrayList<String>();
		devices(root, rows);
		assertEquals(rows.toString(), 16, rows.size());
		assertEquals("1435065448/1/aabbccdd01100/Avery", rows.get(0));
		assertEquals("1435065449/3/aabbccdd01107/Parker", rows.get(15));
	}
}
