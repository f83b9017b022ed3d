/*
 * Builds a small trial database with DatabaseHandler and checks its queries: iteration ranges,
 * data rows, units, event counts, channel-data deletion, a standard deviation computed in SQL,
 * event-marker clearing, counting of SD rows and event trigger modes. buildTrial is shared with
 * other test classes. It creates each table before inserting into it, then queues the calibrated
 * rows and the iteration update. Each test opens its own database under a fresh temporary folder
 * and closes it at the end.
 */
package com.elvazo.database;

import static org.junit.Assert.*;

import com.elvazo.algorithms.gsr.StdDevResult;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Device;
import com.elvazo.session.TriggerMode;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This MAC address names the calibrated data table and appears in the shimmer row and the
	 * Bluetooth system row.
	 */
	public static final String DEVICE = "00066680A1B2";

	/** A one-device trial streamed in session 1: GSR values 1..rows at 10 ms steps, one event. */
	public static DatabaseHandler buildTrial(File folder, int rows) throws Exception {
		// The first argument is the trial ID that DatabaseManagerTest later uses to find this
		// trial.
		DatabaseHandler h = new DatabaseHandler("1435065448", folder.getPath());
		h.open();
		h.createTrialTable();
		h.insertTrial("Trial A", 1, 0);
		h.createShimmersTable();
		h.insertShimmer(DEVICE, "Shimmer_A1B2", 3);
		h.createUnitsTable();
		h.insertUnit("System_Timestamp", "ms");
		h.insertUnit("GSR_Conductance", "uS");
		h.createBluetoothSystemTable();
		h.insertBluetoothSystem(DEVICE, 1, 1, 1);
		h.createCalibratedDataTable(DEVICE, Arrays.asList("System_Timestamp", "GSR_Conductance", "Event"),
				Arrays.asList("REAL", "REAL", "INTEGER"));
		double[][] data = new double[rows][];
		for (int i = 0; i < rows; i++) {
			// Row i holds timestamp 1000 + 10i and GSR value i + 1; with 5 rows the values run
			// from 1 to 5 and the last timestamp is 1040.
			data[i] = new double[] { 1000 + 10 * i, i + 1 };
		}
		h.queueCalibratedBtData(DEVICE, new String[] { "System_Timestamp", "GSR_Conductance" }, data);
		// Session 1's iteration is set to run from row 1 to the last row, with 10 ms per row as
		// its duration, for example 50 ms for 5 rows.
		h.queueUpdateIndexesAndDurationBluetoothSystem(DEVICE, 1, 1, 1, rows, 10L * rows);
		h.createEventsTable();
		h.insertEvent(7, "Stimulus", "sound played", 1, 1);
		h.createEventsPerSessionTable();
		h.insertDefaultSessionEvent(1, 7, 1000, 1040);
		h.insertDatabaseInfo("Consensys", 2, 2, 11, 0);
		return h;
	}

	@Test
	public void trialDatabaseIsCreatedWrittenReadAndCleared() throws Exception {
		DatabaseHandler h = buildTrial(tmp.getRoot(), 5);
		assertTrue(h.databaseFileExists());
		assertTrue(h.hasDatabaseInfo());
		// Ranges come back as a list of start indexes and a list of end indexes, here a single
		// iteration from 1 to 5.
		assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(5)), h.getBtIterationRanges(DEVICE, 1));
		HashMap rows = h.getBtDataRows(DEVICE, Arrays.asList("GSR_Conductance"), 2, 4);
		// Rows 2 to 4 inclusive give three values, the GSR values 2, 3 and 4.
		assertArrayEquals(new double[] { 2, 3, 4 }, (double[]) rows.get("GSR_Conductance"), 0);
		assertEquals("uS", h.getUnitsForSensor("GSR_Conductance"));
		assertEquals(1, h.getEventCounts(1, ConnectionType.PC_BT).get(7L));

		// Both delete tests give deleteChannelData a progress callback, but the updates it
		// receives are not checked.
		h.setProgressCallback(new DatabaseCallback() {
			public void startProgress() {
			}

			public void onProgress(int percent) {
			}
		});
		h.deleteChannelData(DEVICE, 1, Arrays.asList("GSR_Conductance"), ConnectionType.PC_BT, false);
		rows = h.getBtDataRows(DEVICE, Arrays.asList("GSR_Conductance"), 1, 5);
		// After the delete all five GSR values read back as 0.
		assertArrayEquals(new double[5], (double[]) rows.get("GSR_Conductance"), 0);
		h.close();
	}

	@Test
	public void stdDevRunsAsAnSqlFunctionOverTheSession() throws Exception {
		DatabaseHandler h = buildTrial(tmp.getRoot(), 4);
		// The key "all" passed to StdDevResult is the key under which the result is read back
		// below.
		StdDevResult result = h.computeStdDevForId(1, DEVICE, ConnectionType.PC_BT, new StdDevResult("all"));
		// values 1, 2, 3, 4: sample standard deviation sqrt(5/3)
		assertEquals(Math.sqrt(5.0 / 3), result.stdDevs.get("all"), 1e-9);
		h.close();
	}

	@Test
	public void clearEventMarkersClearsTheIterationsFirstRow() throws Exception {
		DatabaseHandler h = buildTrial(tmp.getRoot(), 3);
		// Rows 1 to 3 are tagged with event 7 before clearing, so the counts below show that only
		// row 1, the iteration's first row, loses its tag.
		h.tagEventInRange(DEVICE, 7, 1, 3, ConnectionType.PC_BT);
		h.clearEventMarkers(1, DEVICE, ConnectionType.PC_BT);
		assertEquals(0, h.countRowsWithEvent(DEVICE, 1, 1, ConnectionType.PC_BT, 7));
		assertEquals(2, h.countRowsWithEvent(DEVICE, 2, 3, ConnectionType.PC_BT, 7));
		h.close();
	}

	@Test
	public void chunkedClearStopsAtTheSessionEnd() throws Exception {
		// The large row count makes the clear work through the data in chunks, and the clear must
		// stop at the session end, not at a chunk boundary.
		int rows = 500_002;
		DatabaseHandler h = buildTrial(tmp.getRoot(), rows);
		// session 1 ends one row early; the last row belongs to session 2
		h.queueUpdateIndexesAndDurationBluetoothSystem(DEVICE, 1, 1, 1, rows - 1, 0);
		h.setProgressCallback(new DatabaseCallback() {
			public void startProgress() {
			}

			public void onProgress(int percent) {
			}
		});
		h.deleteChannelData(DEVICE, 1, Arrays.asList("GSR_Conductance"), ConnectionType.PC_BT, false);
		HashMap last = h.getBtDataRows(DEVICE, Arrays.asList("GSR_Conductance"), rows - 1, rows);
		// The second-last row, which is the last row of session 1, reads 0 after the clear, while
		// the final row keeps its value of 500002.
		assertArrayEquals(new double[] { 0, rows }, (double[]) last.get("GSR_Conductance"), 0);
		h.close();
	}

	@Test
	public void countUncalibratedRowsStoresTheCountAsTheIterationsSdOffset() throws Exception {
		DatabaseHandler h = new DatabaseHandler("1435065449", tmp.getRoot().getPath());
		h.open();
		h.createFileSystemTable();
		h.createSessionsSdInfoTable();
		h.insertFileSystemEntry(DEVICE, 1, 1, 1, 3, 1, 0, 0, 2, 1, "");
		h.createUncalTableSD(DEVICE, Arrays.asList("TimeStamp", "OFFSET"), Arrays.asList("REAL", "INTEGER"));
		h.insertUncalibratedSdData(DEVICE, new String[] { "TimeStamp", "OFFSET" },
				new double[][] { { 1, 5 }, { 2, Double.NaN }, { 3, 7 } });
		// countUncalibratedRows finds 2 rows for iteration 2 and stores that count as the
		// iteration's SD offset, which getSdOffsetSum then reads back.
		assertEquals(2, h.countUncalibratedRows(DEVICE, 2));
		assertEquals(2, h.getSdOffsetSum(DEVICE, 2));
		h.close();
	}

	@Test
	public void eventTypesAreReadByTheirTriggerCode() throws Exception {
		DatabaseHandler h = buildTrial(tmp.getRoot(), 1);
		h.insertEvent(8, "Marker", "key press", 1, TriggerMode.PULSE.getCode());
		// Event 8 was inserted with the PULSE trigger code, while event 7 from buildTrial used
		// code 1, which reads back as TOGGLE.
		assertEquals(TriggerMode.PULSE, ((Device) h.getEvents().get(8L)).getTriggerMode());
		assertEquals(TriggerMode.TOGGLE, ((Device) h.getEvents().get(7L)).getTriggerMode());
		h.close();
	}
}
