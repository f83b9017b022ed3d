/*
 * Drives the real main window end to end over the SD cards of three docked devices. A class-level
 * setup points every AppConfig folder and the docks setting at a temporary folder, builds and
 * shows the frame on the event thread, and waits until three docked devices report MAC addresses.
 * Tests run in name order and share that window and the workspace database, so ab_ and ac_ read
 * the trial a_ imported, and c_ docks its device again so d_ still sees three. Each test begins
 * with scanAndSelectAll and drives the dialogs through waitFor, click and the pressOk timer.
 */
package com.elvazo.gui.progressImport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.DeviceSession;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;
import com.elvazo.gui.ConsensysFrame;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.managerPlatformHw.PlatformHwManager;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import stubs.dock.DockStandIn;

/** The import dialog as Manage Devices opens it, on the dock stand-in's SD cards (needs a display). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdImportWindowTest {

	/**
	 * One temporary folder serves the whole class; the class rule deletes it only after close has
	 * run.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static DockStandIn standIn;
	/**
	 * Set once in openWindow and shared by every test; main is assigned on the event thread inside
	 * invokeAndWait, which returns only after the assignment.
	 */
	private static ConsensysMainPanel main;

	@BeforeClass
	public static void openWindow() throws Exception {
		// DockStandIn gets its own subfolder, and its settings file is the path the docks property
		// names next.
		standIn = new DockStandIn(tmp.newFolder("docks"));
		// Cleared again in close, so no later test class in the same JVM picks up this docks file.
		System.setProperty(PlatformHwManager.DOCKS_SETTING, standIn.settings.getPath());
		ButtonMouseListeners.releaseType = ReleaseType.FACTORY;
		new AppConfig();
		AppConfig.setEdition(AppConfig.detectEdition());
		// The path fields are assigned after new AppConfig() and setEdition, so any value those
		// calls put there is overwritten with a temporary folder.
		AppConfig.shimmerAppDir = tmp.newFolder("app").getPath();
		AppConfig.configFilePath = new File(AppConfig.shimmerAppDir, "settings.xml").getPath();
		// Five settings share one workspace folder; the app, database, backup and documents
		// folders are kept apart.
		AppConfig.workspaceDir = AppConfig.analyticsDatabaseDir = AppConfig.documentationDir = AppConfig.exportDir = AppConfig.appLogsDir = tmp.newFolder("workspace").getPath();
		AppConfig.databaseDir = tmp.newFolder("db").getPath();
		AppConfig.backupDir = tmp.newFolder("backup").getPath();
		ButtonMouseListeners.baseDir = tmp.newFolder("documents").getPath();
		// Swing components are built and shown on the event thread; invokeAndWait blocks until the
		// frame is visible, so main is set before the wait below starts.
		SwingUtilities.invokeAndWait(() -> {
			ConsensysFrame frame = new ConsensysFrame();
			main = new ConsensysMainPanel(frame);
			frame.getContentPane().add(main.getCardPanel());
			frame.setSize(1280, 800);
			frame.setVisible(true);
		});
		// the three docked devices are identified
		waitFor(() -> ConsensysSessionManager.getDockManager().getDockedShimmers().values().stream()
				.filter(d -> !((com.elvazo.driver.ShimmerDevice) d).macId.isEmpty()).count() == 3, 900);
	}

	@AfterClass
	public static void close() {
		// Clears the docks setting first, then closes DockStandIn.
		System.clearProperty(PlatformHwManager.DOCKS_SETTING);
		standIn.close();
	}

	/**
	 * Polls done every 100 ms for at most tenths polls, then asserts it once more, so tenths is a
	 * timeout in tenths of a second: 900 allows about 90 s. A condition that turns true during the
	 * last sleep still passes because of the final check.
	 */
	private static void waitFor(BooleanSupplier done, int tenths) throws InterruptedException {
		for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Presses the showing button with this text. */
	private static void click(Container c, String text) throws Exception {
		// find also runs on the event thread; if no showing button has the text it returns null
		// and doClick throws, which invokeAndWait rethrows wrapped in an
		// InvocationTargetException, failing the test.
		SwingUtilities.invokeAndWait(() -> find(c, text).doClick());
	}

	/**
	 * Depth-first search in component order: each child is tested as a button before its own
	 * children are searched, and the first match wins; null when nothing in the tree matches. The
	 * isShowing check skips buttons on hidden cards, so a button with the same text on another
	 * card is never pressed.
	 */
	private static AbstractButton find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()) && child.isShowing()) {
				return (AbstractButton) child;
			}
			AbstractButton found = child instanceof Container ? find((Container) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Presses OK in each dialog that shows, until stopped. */
	private static javax.swing.Timer pressOk() {
		// javax.swing.Timer fires on the event thread every 200 ms; while a modal dialog blocks
		// the caller's invokeAndWait, Swing keeps dispatching events, so the timer can still press
		// that dialog's OK. Only showing JDialog windows that contain an OK button are touched.
		javax.swing.Timer ok = new javax.swing.Timer(200, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isShowing() && find((Container) w, "OK") != null) {
					find((Container) w, "OK").doClick();
				}
			}
		});
		// The caller must stop the returned timer, or it keeps answering dialogs in later tests.
		ok.start();
		return ok;
	}

	/** IMPORT in Manage Devices, then NEXT once the cards are scanned: the sessions card lists the trial. */
	private static void scanAndSelectAll() throws Exception {
		// Calls actionPerformed directly with the "Setup Card" command, so the IMPORT button on
		// cardController is showing when click searches for it.
		SwingUtilities.invokeAndWait(() -> main.actionPerformed(new java.awt.event.ActionEvent(main, 0, "Setup Card")));
		click(ConsensysMainPanel.cardController, "IMPORT");
		// Six files in the dock manager are both files of each of the three devices (a_ checks two
		// per device); the scan gets up to 30 s.
		waitFor(() -> ConsensysSessionManager.getDockManager().getAllFiles().size() == 6, 300);
		click(main.importPanel, "NEXT");
		// Row 0 of the available table is the selection the following handleAction calls act on;
		// a_ treats it as the trial's row.
		SwingUtilities.invokeAndWait(() -> main.addSessionsCard.availableTable.treeTable.setSelectionRows(new int[] {0}));
	}

	@Test
	public void a_importedSessionsReachTheWorkspaceDatabase() throws Exception {
		scanAndSelectAll();
		// the sessions card names each session's device
		java.util.Set<Object> names = new java.util.TreeSet<Object>();
		SwingUtilities.invokeAndWait(() -> {
			com.elvazo.treeTable.common.TreeTable table = main.addSessionsCard.availableTable.treeTable;
			table.expandAll();
			// expandAll comes first, so every row below the trial is present; row 0 is skipped and
			// the last column of each other row is collected. The TreeSet drops repeats and sorts,
			// so each device appears once however many rows it has.
			for (int r = 1; r < table.getRowCount(); r++) names.add(table.getValueAt(r, table.getColumnCount() - 1));
		});
		assertEquals("[Shimmer_A101, Shimmer_A103, Shimmer_B201]", names.toString());
		// Import acts on the row selected in scanAndSelectAll, then NEXT is pressed; the trial
		// then has up to 60 s to appear in the database manager.
		SwingUtilities.invokeAndWait(() -> main.addSessionsCard.handleAction("Import"));
		click(main.addSessionsCard, "NEXT");
		// the import card's end reads the workspace's trials again: Manage Data lists the trial
		waitFor(() -> DatabaseManager.getInstance().getTrials().containsKey("1797498000"), 600);
		// Each check opens the trial's own SQLite file, named after the trial, in the database
		// folder.
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, "1797498000.db"))) {
			for (String mac : new String[] {"00066680A101", "00066680A103", "00066680B201"}) {
				// both files of the device's folder (000, 001), one after the other
				ResultSet file = db.createStatement().executeQuery("SELECT COUNT(*), MIN(Id_Data_Start), MAX(Id_Data_End) FROM File_System WHERE Mac_Address = '" + mac + "'");
				assertEquals(2, file.getInt(1));
				ResultSet rows = db.createStatement().executeQuery("SELECT COUNT(*) FROM Uncalibrated_SD_" + mac);
				// The uncalibrated table's row count must equal MAX(end) - MIN(start) + 1 of the
				// device's two files. For example, Id ranges 1..100 and 101..180 need 180 rows.
				// The next check makes sure an empty table cannot pass.
				assertEquals(file.getInt(3) - file.getInt(2) + 1, rows.getInt(1));
				assertTrue(rows.getInt(1) > 0);
				// the logging's configuration, which an import into this session is checked against
				// (the sensor device's header names hardware 3, whose rows share Shimmers_Config)
				String config = mac.equals(stubs.dock.DockStandIn.SENSOR_MAC) ? "Shimmers" : mac;
				assertTrue(db.createStatement().executeQuery("SELECT Sample_Rate FROM \"" + config + "_Config\" WHERE Mac_Address = '" + mac + "' AND Id_Session = 1").next());
			}
		}
		// DONE on the scan card holder closes the dialog through its own button before the next
		// test scans again.
		click(main.scanCardHolder, "DONE");
	}

	/**
	 * EXPORT of an imported device's session: one row per sample, equal to its table's rows, the time column first; the EXG
	 * device's too, whose channel names come from its EXG registers in the configuration row.
	 */
	@Test
	public void ab_anImportedSessionExportsEveryRow() throws Exception {
		// Relies on the trial a_ left in the database manager; run alone, trial is null and the
		// next line throws.
		com.elvazo.session.Trial trial = (com.elvazo.session.Trial) DatabaseManager.getInstance().getTrials().get("1797498000");
		// Session 1 of the SD source, the stored session that a_ imported into and b_ picks.
		com.elvazo.session.Session2 session = (com.elvazo.session.Session2) trial.getMapForSource(com.elvazo.session.ConnectionType.SD).get(1);
		// Manage Data's device reads the logging's rate from its configuration row (32768 / 256 = 128 Hz)
		assertEquals(128, ((com.elvazo.session.DeviceInfo) session.devices.get("Shimmer_A101_SD")).samplingRate, 0);
		// A separate handler on the trial's database is opened before the exports and closed at
		// the end; its progress callback ignores both calls.
		com.elvazo.database.DatabaseHandler h = new com.elvazo.database.DatabaseHandler("1797498000", AppConfig.databaseDir);
		h.openConnection();
		h.setProgressCallback(new com.elvazo.database.DatabaseCallback() {
			public void startProgress() {
			}

			public void onProgress(int percent) {
			}
		});
		File out = tmp.newFolder("export");
		// The device key is built from the last four MAC digits: substring(8) turns 00066680A101
		// into A101, giving Shimmer_A101_SD.
		for (String mac : new String[] {"00066680A101", DockStandIn.SENSOR_MAC}) {
			com.elvazo.session.DeviceInfo device = (com.elvazo.session.DeviceInfo) session.devices.get("Shimmer_" + mac.substring(8) + "_SD");
			new com.elvazo.database.export.DelimitedExport(h).export(new com.elvazo.database.export.ExportDetails(mac, 1, device.getChannels(),
					mac + ".csv", out.getPath(), com.elvazo.database.DatabaseHandler.EXPORT_TIMESTAMP_TYPE.UNIX, com.elvazo.session.ConnectionType.SD,
					com.elvazo.driverUtilities.CalibrationType.CAL, 0, -1), ",");
			java.util.List<String> lines = Files.readAllLines(new File(out, mac + ".csv").toPath());
			// Expected values come from the calibrated table's columns in export order:
			// Real_Time_Clock first, then each channel's columnName.
			String columns = "Real_Time_Clock";
			for (Object c : device.getChannels()) {
				columns += ", " + ((com.elvazo.session.ChannelInfo) c).columnName;
			}
			if (mac.endsWith("A101")) {
				assertEquals("TimestampSync_Unix,EXT_ADC_A7,EXT_ADC_A6,INT_ADC_A1,Temperature_BMP180,Pressure_BMP180", lines.get(0));
			}
			try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, "1797498000.db"))) {
				ResultSet rows = db.createStatement().executeQuery("SELECT " + columns + " FROM Calibrated_SD_" + mac + " ORDER BY Id");
				int n = 2;
				for (; rows.next(); n++) {
					String[] values = lines.get(n).split(",");
					assertEquals(device.getChannels().size() + 1, values.length);
					for (int c = 0; c < values.length; c++) {
						assertEquals(rows.getDouble(c + 1), Double.parseDouble(values[c]), 0);
					}
				}
				// After the loop n is 2 plus the table's row count, so equality means there are no
				// extra lines: for example, 2 headers plus 500 rows make 502 lines.
				assertEquals(lines.size(), n);
			}
		}
		h.close();
	}

	/** Manage Data's trial row and card: the trial's name, and its start, duration and size from the data. */
	@Test
	public void ac_theTrialRowShowsTheImportedTrial() throws Exception {
		com.elvazo.session.Trial trial = (com.elvazo.session.Trial) DatabaseManager.getInstance().getTrials().get("1797498000");
		assertEquals("1797498000", trial.name);
		com.elvazo.session.Session2 session = (com.elvazo.session.Session2) trial.getMapForSource(com.elvazo.session.ConnectionType.SD).get(1);
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, "1797498000.db"))) {
			// a device's session lasts the span of its timestamps (000 and 001 one after the other)
			ResultSet span = db.createStatement().executeQuery("SELECT MAX(TimeStamp) - MIN(TimeStamp), "
					+ "(SELECT SUM(Size) FROM File_System) FROM Calibrated_SD_00066680A101");
			com.elvazo.session.Recording recording = (com.elvazo.session.Recording) session.recordings.get("Shimmer_A101_SD");
			// The recording's length must match the span of its timestamps within 1e-6, and the
			// session's size text must be formatSize of the summed File_System sizes.
			assertEquals(span.getDouble(1), recording.endTime - recording.startTime, 1e-6);
			assertEquals(com.elvazo.driverUtilities.DebugLogger.formatSize(span.getLong(2)), session.totalSizeText);
			// Exactly one Shimmers row names the device, though it was imported from two files.
			assertEquals(1, db.createStatement().executeQuery("SELECT COUNT(*) FROM Shimmers WHERE Shimmer_Name = 'Shimmer_A101'").getInt(1));
		}
		SwingUtilities.invokeAndWait(() -> main.actionPerformed(new java.awt.event.ActionEvent(main, 0, "ManageData Card")));
		// The Manage Data card is shown first and its root node rebuilt; columns 1 to 3 of the
		// first child row must be the same strings the session computed.
		com.elvazo.treeTable.general.DataTreeNode row = ConsensysMainPanel.dataManager.buildRootNode().getChildAt(0);
		assertEquals(session.startText, row.getValue(1));
		assertEquals(com.elvazo.session.SessionUtils.formatDuration(session.duration), row.getValue(2));
		assertEquals(session.totalSizeText, row.getValue(3));
	}

	@Test
	public void b_sessionsImportIntoTheStoredSessionWhenTheirConfigurationMatches() throws Exception {
		scanAndSelectAll();
		// the picker's OK takes the trial's stored session 1
		javax.swing.Timer ok = pressOk();
		// handleAction returns only after the picker dialog closes, which the timer started above
		// does; the timer is stopped right after.
		SwingUtilities.invokeAndWait(() -> main.addSessionsCard.handleAction("Import to Existing Session"));
		ok.stop();
		// trialList is static on SessionProgressPanel; entry 0 is the trial just scanned, and each
		// of its sessions must now point at stored session 1.
		for (Object session : ((DeviceSession) SessionProgressPanel.trialList.get(0)).sessions) {
			assertEquals(1, ((com.elvazo.consensys.common.FileRecord) session).assignedSession);
		}
		// The dialog is closed directly, not through a button, leaving nothing imported into the
		// database.
		SwingUtilities.invokeAndWait(main.scanCardHolder::close);
	}

	@Test
	public void c_undockingClosesTheSessionsDialog() throws Exception {
		scanAndSelectAll();
		// the notice that the device left is answered as it shows
		javax.swing.Timer ok = pressOk();
		// Slot 1 is undocked while the sessions dialog is open; the dialog then has 30 s to hide.
		standIn.base.undock(1);
		waitFor(() -> !main.scanCardHolder.isVisible(), 300);
		ok.stop();
		// The device goes back into slot 1 with A101's MAC, and waiting for three identified
		// devices restores the state d_ starts from.
		standIn.base.dock(1, "00066680A101");
		waitFor(() -> ConsensysSessionManager.getDockManager().getDockedShimmers().values().stream()
				.filter(d -> !((com.elvazo.driver.ShimmerDevice) d).macId.isEmpty()).count() == 3, 900);
	}

	@Test
	public void d_deletedSessionsLeaveTheSdCards() throws Exception {
		scanAndSelectAll();
		// The selected row is marked for deletion and NEXT carries it out; the wait passes once no
		// regular file with Session1 in its path is left under DockStandIn's folder.
		SwingUtilities.invokeAndWait(() -> main.addSessionsCard.handleAction("Delete without importing"));
		click(main.addSessionsCard, "NEXT");
		waitFor(() -> {
			try {
				return Files.walk(standIn.folder.toPath()).noneMatch(p -> p.toString().contains("Session1") && p.toFile().isFile());
			} catch (java.io.IOException e) {
				// An IOException from Files.walk counts as not done, so polling goes on rather
				// than failing at once.
				return false;
			}
		}, 300);
	}
}
