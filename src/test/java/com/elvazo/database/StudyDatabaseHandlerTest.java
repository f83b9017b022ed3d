/*
 * Tests StudyDatabaseHandler in two ways. Its main method must build the sample study database at
 * src/test/resources/Database/study.db. A handler filled by populateSampleData must answer study,
 * respondent and demographic queries and must apply edits and deletes. The first test reads the
 * built file directly over JDBC with SQLite and removes it afterwards; the other tests work in a
 * temporary folder.
 */
package com.elvazo.database;

import static org.junit.Assert.*;

import com.elvazo.database.analyticsmodule.Demographic;
import com.elvazo.database.analyticsmodule.DemographicValue;
import com.elvazo.database.analyticsmodule.RespondentDetails;
import com.elvazo.database.analyticsmodule.Study;
import com.elvazo.session.ConnectionType;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StudyDatabaseHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Counts the rows of a table or of a parenthesised subquery placed in the FROM clause;
	 * try-with-resources closes the result set.
	 */
	private static int count(Connection c, String table) throws Exception {
		try (ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table)) {
			return r.getInt(1);
		}
	}

	@Test
	public void mainBuildsTheSampleStudyDatabase() throws Exception {
		File folder = new File("src/test/resources/Database");
		File db = new File(folder, "study.db");
		// Recording whether the folder already existed lets the cleanup remove the folder only
		// when main created it.
		boolean folderExisted = folder.exists();
		StudyDatabaseHandler.main(new String[0]);
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath())) {
			assertEquals(2, count(c, "Table_Study"));
			assertEquals(5, count(c, "Table_Segment"));
			assertEquals(30, count(c, "Table_Study_Data"));
			assertEquals(30, count(c, "Table_Respondent_Demographic_ID_and_Value"));
			// The subquery lists distinct Database values, so the 30 study data rows refer to 4
			// recording databases.
			assertEquals(4, count(c, "(SELECT DISTINCT Database FROM Table_Study_Data)"));
			assertEquals(1, count(c, "Database_Info"));
		} finally {
			// Deleting in finally keeps a failed run from leaving the file in the source tree.
			Files.delete(db.toPath());
			if (!folderExisted) {
				Files.delete(folder.toPath());
			}
		}
	}

	@Test
	public void studyCallsReadAndEditRecordings() throws Exception {
		StudyDatabaseHandler h = new StudyDatabaseHandler("study", tmp.getRoot().getPath());
		h.open();
		h.populateSampleData(false);

		// The first respondent of study 1 in the sample data is linked to one Bluetooth device.
		RespondentDetails first = h.getRespondents(1).get(0);
		assertEquals(1, first.getSingleDataSourceId());
		assertEquals("aabbccdd01100", first.macAddress);
		assertEquals("Shimmer_1100", first.deviceName);
		assertEquals(ConnectionType.PC_BT, first.connectionType);

		Study study = h.getStudy(1);
		assertEquals(2, study.getTrials().size());
		// This counts the respondents of study 1 that have Bluetooth data in trial 1435065448.
		assertEquals(2, h.getRespondentsBySource(1, "1435065448", ConnectionType.PC_BT, 1).size());

		HashMap<String, DemographicValue> values = new HashMap<String, DemographicValue>();
		values.put("Left", new DemographicValue("Left", "left handed"));
		// saveDemographic returns the stored demographic with its ID, which the lookup and the
		// delete below use.
		Demographic saved = h.saveDemographic(new Demographic("Hand", "handedness", values));
		assertEquals("Left", h.getDemographic(saved.getId()).getValues().values().iterator().next().getName());
		h.deleteDemographic(saved.getId());

		// The rename is addressed by trial, MAC address and the numeric argument, and study 1's
		// first respondent reads back the new ID.
		h.updateRespondentId("1435065448", "Zoe", "aabbccdd01100", 1);
		assertEquals("Zoe", h.getRespondents(1).get(0).getRespondentId());
		h.deleteStudyDataByDatabase("1435065448");
		assertFalse(h.hasStudyData("1435065448"));
		h.close();
	}

	@Test
	public void deletingADemographicLeavesTheRespondentsLoadable() throws Exception {
		StudyDatabaseHandler h = new StudyDatabaseHandler("study", tmp.getRoot().getPath());
		h.open();
		h.populateSampleData(false);
		RespondentDetails first = h.getRespondents(1).get(0);
		// The demographic chosen is one that the first respondent actually uses, so the delete
		// must also drop it from that respondent.
		Long used = first.demographics.keySet().iterator().next().getId();
		h.deleteDemographic(used);
		// Loading the respondents again after the delete must succeed and must not show the
		// removed demographic.
		for (Demographic d : h.getRespondents(1).get(0).demographics.keySet()) {
			assertNotEquals(used, d.getId());
		}
		h.close();
	}
}
