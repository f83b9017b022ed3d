/*
 * Three GUI tests share one setup. Each imports DockStandIn log files into trial 1797498000 in a
 * temporary workspace, builds the main panel, drives Manage Data's buttons or actions and then
 * reads the trial's SQLite file directly over JDBC. Each test sets its own edition in code: Pro
 * for PROCESS, GQ for PROCESS SD and the basic edition for event markers. Background work is
 * awaited by polling loops that sleep. Meanwhile, any dialogs are found among the open windows and
 * clicked through the button search, which matches exact text.
 */
package com.elvazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.MessageCallback;
import com.elvazo.driverUtilities.LogRecord;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;
import com.elvazo.managers.dataImportManager.ImportManager;
import com.elvazo.treeTable.general.DataTreeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.dock.DockStandIn;

/**
 * The basic edition applies a trial's pending event markers. PROCESS SD
 * (GQ edition) on the stand-in's GSR device. Manage Data's PROCESS on a trial imported from the dock stand-in's ECG/PPG/IMU
 * device (Pro edition, set in code behind the licence check): the Configure card's NEXT runs the
 * filter and the algorithms, the progress card ends, and the trial holds the results.
 */
public class ProcessDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void processComputesTheStandInsHeartRatesAndOrientation() throws Exception {
		// Skips, not fails, without a display, because real frames and dialogs are built.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ButtonMouseListeners.releaseType = ReleaseType.FACTORY;
		new AppConfig();
		AppConfig.setEdition(AppEdition.ConsensysPro);
		AppConfig.pathSeparator = "/";
		TemporaryWorkspace.use(tmp);
		ButtonMouseListeners.baseDir = tmp.newFolder("base").getPath();
		// The import finishes before the panel exists, so the refreshData call that follows finds
		// the trial.
		importStandInLogs(tmp.newFolder("card"), DockStandIn.SENSOR_MAC);
		// A one-element array lets the event-thread lambda hand the panel back to the test thread.
		ConsensysMainPanel[] main = new ConsensysMainPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			main[0] = new ConsensysMainPanel(new ConsensysFrame());
			ExportDataPanel panel = ConsensysMainPanel.dataManager;
			panel.refreshData();
			JTree tree = panel.manageDataTreeTable.tree;
			DataTreeNode root = (DataTreeNode) tree.getModel().getRoot();
			DataTreeNode trial = root.getChildAt(0), source = trial.getChildAt(0), session = source.getChildAt(0);
			// The selection goes five levels down: root, trial, source, session and the session's
			// first child.
			tree.setSelectionPath(new TreePath(new Object[] { root, trial, source, session, session.getChildAt(0) }));
			panel.applyTrialSelection(panel.trialSelection.getTrials());
			panel.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "PROCESS"));
			// the card offers the stand-in's channels to the algorithms; a low pass on the PPG
			assertEquals("INT_ADC_A13", combo(main[0].exgSetupPanel, 3).getSelectedItem());
			combo(main[0].exgSetupPanel, 0).setSelectedItem("INT_ADC_A13");
			combo(main[0].exgSetupPanel, 1).setSelectedItem("Low pass");
			button(main[0].exgSetupPanel, "NEXT").doClick();
		});
		// Polls up to 600 times at 100 ms, which is 60 s, for the status label, the first
		// component of filterPanel, to end in finished.
		for (int i = 0; i < 600 && !label(main[0].filterPanel).getText().endsWith("finished"); i++) Thread.sleep(100);
		assertEquals("FILTER_AND_ALGORITHMS: 1 of 1 done, finished", label(main[0].filterPanel).getText());

		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, "1797498000.db"))) {
			// Only rows where both heart rates are positive are checked. A min and a max of the
			// squared quaternion norm, both within 1e-6 of 1, put every such row at unit length,
			// and a non-zero COUNT shows the filtered column holds values.
			ResultSet r = db.createStatement().executeQuery("SELECT AVG(ECGtoHR), AVG(PPGtoHR), MIN(W*W+X*X+Y*Y+Z*Z), MAX(W*W+X*X+Y*Y+Z*Z), COUNT(INT_ADC_A13_LPF) FROM (SELECT ECGtoHR, PPGtoHR, INT_ADC_A13_LPF,"
					+ " Quat_Madge_6DOF_W W, Quat_Madge_6DOF_X X, Quat_Madge_6DOF_Y Y, Quat_Madge_6DOF_Z Z FROM Calibrated_SD_" + DockStandIn.SENSOR_MAC + " WHERE ECGtoHR > 0 AND PPGtoHR > 0)");
			assertEquals(DockStandIn.HEART_RATE, r.getDouble(1), 2);
			assertEquals(DockStandIn.HEART_RATE, r.getDouble(2), 1);
			assertEquals(1, r.getDouble(3), 1e-6);
			assertEquals(1, r.getDouble(4), 1e-6);
			assertTrue(r.getInt(5) > 0);
		}
		// DONE: Manage Data reads the trial again and lists the new channels
		SwingUtilities.invokeAndWait(() -> button(main[0].filterPanel, "DONE").doClick());
		// After DONE, the trial is read back from DatabaseManager, and its SD session 1 must list
		// ECGtoHR among the channels of its first device.
		com.elvazo.session.Trial trial = (com.elvazo.session.Trial) DatabaseManager.getInstance().getTrials().get("1797498000");
		com.elvazo.session.Session2 session = (com.elvazo.session.Session2) trial.getMapForSource(com.elvazo.session.ConnectionType.SD).get(1);
		assertTrue(((com.elvazo.session.DeviceInfo) session.devices.values().iterator().next()).getChannels().stream()
				.anyMatch(c -> ((com.elvazo.session.ChannelInfo) c).channelName.equals("ECGtoHR")));
	}

	/** PROCESS SD (GQ edition) fuses the imported stand-in GSR's trend into the session's aggregator channel. */
	@Test
	public void processSdAggregatesTheStandInsGsrTrend() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		new AppConfig();
		AppConfig.setEdition(AppEdition.ConsensysGQ);
		TemporaryWorkspace.use(tmp);
		ButtonMouseListeners.baseDir = tmp.newFolder("base").getPath();
		importStandInLogs(tmp.newFolder("card"), DockStandIn.GSR_MAC);
		SwingUtilities.invokeAndWait(() -> {
			new ConsensysMainPanel(new ConsensysFrame());
			ExportDataPanel panel = ConsensysMainPanel.dataManager;
			panel.refreshData();
			JTree tree = panel.manageDataTreeTable.tree;
			DataTreeNode root = (DataTreeNode) tree.getModel().getRoot();
			DataTreeNode trial = root.getChildAt(0), source = trial.getChildAt(0), session = source.getChildAt(0);
			tree.setSelectionPath(new TreePath(new Object[] { root, trial, source, session, session.getChildAt(0) }));
			panel.applyTrialSelection(panel.trialSelection.getTrials());
		});
		// invokeLater leaves the test thread free to run the loop below, which clicks OK on any
		// showing window while the processing runs.
		SwingUtilities.invokeLater(() -> button(ConsensysMainPanel.dataManager, "PROCESS SD").doClick());
		ShimmerDataProcessingPanel progress = null;
		// The progress window is found by type among all windows on each 100 ms pass, for up to 60
		// s, until its status ends in Success!.
		for (int i = 0; i < 600 && (progress == null || !progress.statusLabel.getText().endsWith("Success!")); i++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof ShimmerDataProcessingPanel) progress = (ShimmerDataProcessingPanel) w;
				else if (w.isShowing() && button(w, "OK") != null) SwingUtilities.invokeLater(() -> button(w, "OK").doClick());
			}
		}
		// If no progress window appeared, the null operand makes this fail as an assertion rather
		// than as a NullPointerException.
		assertEquals("SD Card Data Processing Success!", progress == null ? null : progress.statusLabel.getText());
		assertEquals(100, progress.progressBar.getValue());
		// one row a second of the 60 s logged; after the trend's 5 s window each is the stand-in's rise
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, "1797498000.db"))) {
			ResultSet r = db.createStatement().executeQuery("SELECT COUNT(*), MIN(Fusion_Response), MAX(Fusion_Response) FROM Calibrated_SD_Aggregator_Fusion_Response WHERE Id > 6");
			// Ids 7 to 60 are 54 rows, and the delta of 1 allows 53 to 55. Min and max both within
			// 0.5 of GSR_RISE mean every row carries that rise.
			assertEquals(54, r.getInt(1), 1);
			assertEquals(DockStandIn.GSR_RISE, r.getDouble(2), 0.5);
			assertEquals(DockStandIn.GSR_RISE, r.getDouble(3), 0.5);
		}
	}

	/**
	 * The basic edition's EVENTS, then the pending markers' overlay APPLY, tag the rows of each marker's range in the
	 * imported stand-in trial, whose data table has no Event column yet; the overlay's DONE has Manage Data list the Event channel.
	 */
	@Test
	public void eventsInTheBasicEditionTagTheMarkedRows() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		new AppConfig();
		AppConfig.setEdition(AppEdition.Consensys);
		TemporaryWorkspace.use(tmp);
		ButtonMouseListeners.baseDir = tmp.newFolder("base").getPath();
		importStandInLogs(tmp.newFolder("card"), DockStandIn.SENSOR_MAC);
		String table = "Calibrated_SD_" + DockStandIn.SENSOR_MAC;
		double[] t = new double[3];
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, "1797498000.db"))) {
			// Real_Time_Clock of rows 101, 200 and 500 fills t[0] to t[2] in Id order.
			ResultSet r = db.createStatement().executeQuery("SELECT Real_Time_Clock FROM " + table + " WHERE Id IN (101, 200, 500) ORDER BY Id");
			for (int i = 0; r.next(); i++) t[i] = r.getDouble(1);
		}
		// as the session's marker dialog adds them: marker 1 over the rows 101 to 200, a pulse (2) on row 500
		com.elvazo.database.DatabaseHandler h = new com.elvazo.database.DatabaseHandler("1797498000", AppConfig.databaseDir);
		h.openConnection();
		h.createEventsTable();
		h.createEventsPerSessionTable();
		h.insertEventDefinition(1, "walk", "", 1, com.elvazo.session.TriggerMode.TOGGLE.getCode());
		h.insertEventDefinition(2, "tap", "", 1, com.elvazo.session.TriggerMode.PULSE.getCode());
		// A margin of 1 on each side keeps rows 101 and 200 inside marker 1's toggle range.
		h.insertSessionEventWithSd(1, 1, t[0] - 1, t[1] + 1);
		SwingUtilities.invokeAndWait(() -> {
			new ConsensysMainPanel(new ConsensysFrame());
			ConsensysMainPanel.dataManager.refreshData();
			button(ConsensysMainPanel.dataManager, "EVENTS").doClick();
		});
		// EVENTS must clear the pending markers within 10 s. Only after that is the pulse marker
		// added, so it is still pending when APPLY EVENTS runs.
		for (int i = 0; i < 100 && !DatabaseManager.getInstance().getPendingEventMarkers().isEmpty(); i++) Thread.sleep(100);
		assertTrue(DatabaseManager.getInstance().getPendingEventMarkers().isEmpty());
		// A pulse has the same start and end, here row 500's clock.
		h.insertSessionEventWithSd(1, 2, t[2], t[2]);
		h.close();
		SwingUtilities.invokeAndWait(() -> ConsensysMainPanel.dataManager.refreshData());
		// Posted with invokeLater so the test can poll for the ApplyEventMarkersDialog while it is
		// open.
		SwingUtilities.invokeLater(() -> ConsensysMainPanel.dataManager.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "APPLY EVENTS")));
		AbstractButton done = null;
		// Waits up to 10 s until the dialog's DONE button exists and is enabled.
		for (int i = 0; i < 100 && (done == null || !done.isEnabled()); i++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof ApplyEventMarkersDialog && w.isShowing()) done = button(w, "DONE");
			}
		}
		SwingUtilities.invokeAndWait(done::doClick);
		assertTrue(DatabaseManager.getInstance().getPendingEventMarkers().isEmpty());
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, "1797498000.db"))) {
			// Rows are grouped by Event into value:count:first-last. Rows 101 to 200 give
			// 1:100:101-200, and the pulse gives 2:1:500-500.
			ResultSet r = db.createStatement().executeQuery("SELECT group_concat(Event || ':' || n || ':' || a || '-' || b) FROM "
					+ "(SELECT Event, COUNT(*) n, MIN(Id) a, MAX(Id) b FROM " + table + " WHERE Event NOT NULL GROUP BY Event)");
			assertEquals("1:100:101-200,2:1:500-500", r.getString(1));
		}
		com.elvazo.session.Trial trial = (com.elvazo.session.Trial) DatabaseManager.getInstance().getTrials().get("1797498000");
		assertTrue(((com.elvazo.session.DeviceInfo) ((com.elvazo.session.Session2) trial.getMapForSource(com.elvazo.session.ConnectionType.SD).get(1))
				.devices.values().iterator().next()).getChannels().stream().anyMatch(c -> ((com.elvazo.session.ChannelInfo) c).channelName.equals("Event")));
	}

	/** The stand-in device's two log files, imported as the dock's SD import does. */
	private static void importStandInLogs(File card, String mac) throws Exception {
		// The device is constructed only with the card folder; the instance is not kept.
		new DockStandIn.Device(mac, 3, card);
		// For a 12-character MAC, substring(8) keeps its last four characters.
		String name = "Shimmer_" + mac.substring(8);
		LogRecord r = new LogRecord();
		r.trialName = "Session1_1797498000";
		r.sessionName = "Session1";
		r.importSessionId = r.sessionId = 1;
		r.folderId = name + "-000";
		r.macId = mac;
		r.deviceId = r.deviceName = name;
		r.originalPath = new File(card, "data/1797498000_Session1/" + name + "-000/000").getPath();
		r.fileName = "000";
		ImportManager manager = new ImportManager(DatabaseManager.getInstance());
		manager.passCallback(new MessageCallback() {
			public void sendMessage(CallbackMessage2 message) {
			}

			public void sendEvent(int event, Object payload) {
			}
		});
		manager.startImport(ImportManager.groupByTrial(Arrays.asList(r)), false);
		// Every thread named "Import thread" is joined for up to 60 s each, so the caller goes on
		// only after the import. A thread that has not started yet is not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Import thread")) t.join(60000);
		}
	}

	/**
	 * Depth-first search that returns the first button with exactly this text, or null. Windows
	 * are Containers, so dialogs can be searched too.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			Component found = k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()) ? k : k instanceof Container ? button((Container) k, text) : null;
			if (found != null) return (AbstractButton) found;
		}
		return null;
	}

	/** The n-th combo box of the container, in layout order. */
	private static JComboBox combo(Container c, int n) {
		java.util.List<JComboBox> all = new java.util.ArrayList<JComboBox>();
		collect(c, all);
		// Throws IndexOutOfBoundsException when the container holds n or fewer combo boxes.
		return all.get(n);
	}

	private static void collect(Container c, java.util.List<JComboBox> all) {
		for (Component k : c.getComponents()) {
			// A found combo box is not searched into, so its own child components are never
			// collected.
			if (k instanceof JComboBox) all.add((JComboBox) k);
			else if (k instanceof Container) collect((Container) k, all);
		}
	}

	private static JLabel label(Container c) {
		// Casts the first child directly and expects the container to put its status label first.
		return (JLabel) c.getComponent(0);
	}
}
