/*
 * Builds a trial database with three SD devices, runs SD session processing on it and checks that
 * the devices' trend GSR is averaged into one aggregator channel. The device helper writes each
 * device's row, calibrated table and file-system entry directly through DatabaseHandler. The
 * handler is closed before DatabaseManager loads the trial, and reopened afterwards to read the
 * fused table. processSdSessions finishes on its own, so the test polls the progress monitor
 * before reading any results.
 */
package com.elvazo.dataprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.DatabaseManager;
import com.elvazo.progress.FileProgress;
import com.elvazo.progress.ItemStatus;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;

import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The trend flag only changes the column name: true names the data column GSR_Trend, false
	 * names it GSR. The file-system entry's sample count is the number of rows given.
	 */
	private static void device(DatabaseHandler h, String mac, String name, boolean trend, double[][] rows) throws Exception {
		h.insertShimmer(mac, name, 3);
		h.database.execute("CREATE TABLE \"Calibrated_SD_" + mac + "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT, RealTimeSync REAL, " + (trend ? "GSR_Trend" : "GSR") + " REAL)");
		h.insertCalibratedSdData(mac, new String[] { "RealTimeSync", trend ? "GSR_Trend" : "GSR" }, rows);
		h.insertFileSystemEntry(mac, 1, 1, 1, rows.length, 1, 1000, 2000, 1, 1, "backup");
	}

	@Test
	public void sdSessionsGetTheirDevicesFusedTrendAsAggregatorChannel() throws Exception {
		DatabaseHandler h = new DatabaseHandler("1435065448", tmp.getRoot().getPath());
		h.open();
		h.createTrialTable();
		h.insertTrial("Trial SD", 2, 1);
		h.createShimmersTable();
		h.createFileSystemTable();
		device(h, "00066680A1B2", "Shimmer_A1B2", true, new double[][] { { 1000, 2 }, { 1500, 4 }, { 2000, 6 } });
		device(h, "00066680C3D4", "Shimmer_C3D4", true, new double[][] { { 1200, 6 }, { 2100, 8 } });
		// This device carries plain GSR with no trend column, so it is the one expected to fail
		// below.
		device(h, "00066680E5F6", "Shimmer_E5F6", false, new double[][] { { 1000, 1 } });
		h.close();
		// Points the manager at the folder the handler has just written the trial database to.
		AppConfig.databaseDir = tmp.getRoot().getPath();
		DatabaseManager manager = new DatabaseManager();
		Trial trial = (Trial) manager.getTrials().get("1435065448");
		TreeMap sessions = trial.getMapForSource(ConnectionType.SD);

		DataProcessor processor = new DataProcessor();
		processor.processSdSessions(sessions, "1435065448", manager);
		// Waits at most 100 × 50 ms = 5 s for the monitor's finished flag.
		for (int i = 0; i < 100 && !processor.getProgressMonitor().finished; i++) Thread.sleep(50);
		assertTrue(processor.getProgressMonitor().finished);
		assertEquals(ItemStatus.FAIL, ((FileProgress) processor.getProgressMonitor().result.fileProgress.get("Shimmer_E5F6_SD.1")).status);

		Session2 processed = (Session2) ((Trial) manager.getTrialMap("1435065448").get("1435065448")).getMapForSource(ConnectionType.SD).get(1);
		assertTrue(processed.processedChannels.containsKey(DataProcessor.AGGREGATOR));
		h.openConnection();
		// Second 1: (2 + 4 + 6) / 3; second 2: (6 + 8) / 2
		assertEquals(4.0, ((Number) h.database.queryObject("SELECT Fusion_Response FROM \"Calibrated_SD_Aggregator_Fusion_Response\" WHERE RealTimeSync = 1000")).doubleValue(), 1e-9);
		assertEquals(7.0, ((Number) h.database.queryObject("SELECT Fusion_Response FROM \"Calibrated_SD_Aggregator_Fusion_Response\" WHERE RealTimeSync = 2000")).doubleValue(), 1e-9);
		h.close();
	}
}
