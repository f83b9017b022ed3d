/*
 * Checks that DatabaseManager reads the trial tree from the database files in
 * AppConfig.databaseDir, using the five-row trial that DatabaseHandlerTest.buildTrial builds. It
 * also checks that a description update is stored, and that pending event markers are applied by
 * DataProcessor and are no longer pending afterwards.
 */
package com.elvazo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.dataprocessing.DataProcessor;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.DeviceInfo;
import com.elvazo.session.EventMarker;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The trial database is built and closed before the directory is set and the manager is
	 * created, so the manager reads a complete file.
	 */
	private DatabaseManager manager() throws Exception {
		DatabaseHandlerTest.buildTrial(tmp.getRoot(), 5).close();
		AppConfig.databaseDir = tmp.getRoot().getPath();
		return new DatabaseManager();
	}

	@Test
	public void trialTreeIsReadFromTheWorkspaceDatabases() throws Exception {
		DatabaseManager m = manager();
		assertEquals(1, m.getDatabaseCount());
		Trial trial = (Trial) m.getTrials().get("1435065448");
		assertEquals("Trial A", trial.name);
		Session2 session = (Session2) trial.getMapForSource(ConnectionType.PC_BT).get(1);
		// The device key is the shimmer name from buildTrial with a _BT suffix.
		DeviceInfo device = (DeviceInfo) session.devices.get("Shimmer_A1B2_BT");
		assertEquals(DatabaseHandlerTest.DEVICE, device.deviceId);
		// the channels, without the row id and the time column
		assertEquals(2, device.getChannels().size());
		// Events are grouped first by source and then by session number; the first marker of
		// session 1 is buildTrial's "Stimulus" event.
		EventMarker marker = (EventMarker) ((List) ((Map) trial.eventsBySource.get(ConnectionType.PC_BT)).get(1)).get(0);
		assertEquals("Stimulus", marker.name);
		m.updateDescription("1435065448", 1, "walk", ConnectionType.PC_BT);
		// getTrialMap reads the trial again, so this check shows that the new description was
		// stored.
		Trial read = (Trial) m.getTrialMap("1435065448").get("1435065448");
		assertEquals("walk", ((Session2) read.getMapForSource(ConnectionType.PC_BT).get(1)).description);
	}

	@Test
	public void pendingEventMarkersAreTaggedInTheData() throws Exception {
		DatabaseManager m = manager();
		LinkedHashMap pending = m.getPendingEventMarkers();
		// buildTrial's single session event is the only pending marker.
		assertEquals(1, pending.size());
		DataProcessor processor = new DataProcessor();
		processor.applyEventMarkers(pending);
		// Marker tagging runs in the background, so the test polls the progress monitor every 50
		// ms for up to about five seconds.
		for (int i = 0; i < 100 && !processor.getProgressMonitor().finished; i++) Thread.sleep(50);
		assertTrue(processor.getProgressMonitor().finished);
		assertTrue(m.getPendingEventMarkers().isEmpty());
	}
}
