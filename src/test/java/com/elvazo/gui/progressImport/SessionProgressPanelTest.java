/*
 * Tests SessionProgressPanel on its own, without a main window. setUp writes four small SD log
 * files, turns their LogRecords into trials with ScanSdPanel.buildTrials, and loads them into a
 * new panel held by a CardHolderPanel. The tests check how the listed sessions are grouped, how
 * Import, Delete without importing and clearSelections change the sessions' assignments, and that
 * adding a docked device of the trial closes the holder. The session and select helpers read the
 * static trialList and pick table rows by node name.
 */
package com.elvazo.gui.progressImport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvazo.binaryfile.SdLogFiles;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.DeviceSession;
import com.elvazo.consensys.common.FileRecord;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.LogRecord;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.gui.CardHolderPanel;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Trial;
import com.elvazo.treeTable.common.BaseTreeTable;
import com.elvazo.treeTable.general.TableNode;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SessionProgressPanelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Device index d in setUp takes MACS[d]; the second MAC also identifies the device added in
	 * the undocking test.
	 */
	private static final String[] MACS = {"0006667788A1", "0006667788B2"};
	private final long start = 1435065448000L;
	/**
	 * Raw list of LogRecord, filled anew for each test because JUnit makes a new instance per
	 * test.
	 */
	private List records = new ArrayList();
	private CardHolderPanel holder;
	private SessionProgressPanel panel;

	/** Two devices logged two sessions of the trial ten minutes apart, the second device a second later. The dialogs need a display. */
	@Before
	public void setUp() throws Exception {
		// Skipped, not failed, when no display is available.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		AppConfig.pathSeparator = "/";
		AppConfig.databaseDir = tmp.newFolder("db").getPath();
		ButtonMouseListeners.baseDir = tmp.newFolder("base").getPath();
		for (int d = 0; d < 2; d++) {
			for (int s = 1; s <= 2; s++) {
				LogRecord r = new LogRecord();
				r.trialName = "Walk_1435065448";
				r.sessionName = "Walk";
				r.folderId = "Dev" + d + "-00" + s;
				r.configTime = s;
				r.configTimeString = String.valueOf(s);
				r.macId = MACS[d];
				r.deviceId = r.deviceName = "Dev" + d;
				// Start times in ms: for device 1, session 2 this is 1435065448000 + 600000 + 1000
				// = 1435066049000.
				r.startTime = start + (s - 1) * 600000 + d * 1000;
				r.duration = 200000;
				r.upperBound = 200;
				r.fileName = "000";
				// Each record gets a real log file at sd/<folderId>/000 under the temporary
				// folder, with 20 samples built from its device and session numbers, and keeps
				// that file's path.
				r.originalPath = SdLogFiles.write(new File(tmp.getRoot(), "sd/" + r.folderId + "/000"), MACS[d], s, 0, SdLogFiles.samples(20, d, s)).getPath();
				records.add(r);
			}
		}
		holder = new CardHolderPanel(null);
		panel = new SessionProgressPanel(null, holder, new TreeMap());
		panel.loadSessions(ScanSdPanel.buildTrials(records), false);
	}

	private static FileRecord session(int device, int number) {
		// Assumes trialList keeps the order setUp added the records, device outer and session
		// inner: session(1, 2) reads index 1*2 + 2 - 1 = 3.
		return (FileRecord) ((DeviceSession) SessionProgressPanel.trialList.get(0)).sessions.get(device * 2 + number - 1);
	}

	private static void select(BaseTreeTable table, String... names) {
		List rows = new ArrayList();
		// Collects every row whose node name is among names and replaces any earlier selection
		// with them; names that match no row add nothing, so the selection may end up empty.
		for (int row = 0; row < table.getRowCount(); row++) {
			TableNode node = (TableNode) table.getPathForRow(row).getLastPathComponent();
			if (Arrays.asList(names).contains(node.name)) {
				rows.add(row);
			}
		}
		table.treeTable.setSelectionRows(rows.stream().mapToInt(i -> (Integer) i).toArray());
	}

	@Test
	public void sessionsOfTheSdCardsAreListedAndGroupedByStartTime() {
		assertEquals(5, panel.availableTable.getRowCount());
		assertEquals(2, ((DeviceSession) SessionProgressPanel.trialList.get(0)).groupCount);
		// The first sessions of the two devices start 1000 ms apart and must share a group; the
		// second sessions, 600000 ms later, must be in the other group.
		assertEquals(session(0, 1).groupNumber, session(1, 1).groupNumber);
		assertEquals(session(0, 2).groupNumber, session(1, 2).groupNumber);
		assertTrue(session(0, 1).groupNumber != session(0, 2).groupNumber);
	}

	@Test
	public void importDeleteAndRemoveActOnTheSelectedRows() {
		select(panel.availableTable, "Walk_1435065448");
		// Import on the trial row puts all four sessions into new session 1.
		panel.handleAction("Import");
		assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(session(0, 1).assignedSession, session(0, 2).assignedSession,
				session(1, 1).assignedSession, session(1, 2).assignedSession));
		select(panel.nextStageTable, "New session 1");
		// clearSelections on the selected next-stage row must return true, and after refreshPanel
		// the available table lists the same five rows again.
		assertTrue(panel.clearSelections());
		panel.refreshPanel();
		assertEquals(5, panel.availableTable.getRowCount());
		// Rows 1 and 3 are imported and row 0 deleted; the asserts show the first sessions
		// assigned, the second still pending, and device 1's first session in session 1.
		panel.availableTable.treeTable.setSelectionRows(new int[] {1, 3});
		panel.handleAction("Import");
		panel.availableTable.treeTable.setSelectionRows(new int[] {0});
		panel.handleAction("Delete without importing");
		assertEquals(Arrays.asList(session(0, 1), session(1, 1)), SessionProgressPanel.getAssignedTrials());
		assertEquals(Arrays.asList(session(0, 2), session(1, 2)), SessionProgressPanel.getPendingTrials());
		assertEquals(1, session(1, 1).assignedSession);
	}

	@Test
	public void undockingADeviceOfTheTrialClosesTheDialog() throws Exception {
		// The holder must be showing for its closing to be observed.
		holder.setVisible(true);
		// An anonymous subclass with an empty processMsgFromCallback, given the uniqueId and MAC
		// of device Dev1 from setUp.
		ShimmerDevice device = new ShimmerDevice() {
			@Override
			protected void processMsgFromCallback(CallbackMessage2 message) {
			}
		};
		device.uniqueId = "Dev1";
		device.macId = MACS[1];
		// While the holder is visible, this thread disposes every other showing JDialog every 50
		// ms, so notices raised by addDevice cannot stall the test.
		Thread closer = new Thread(() -> {
			while (holder.isVisible()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w != holder && w.isShowing()) {
						w.dispose();
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		panel.addDevice(device);
		// join waits at most 5 s, so the assert below fails instead of hanging if the holder stays
		// visible.
		closer.join(5000);
		assertFalse(holder.isVisible());
	}
}
