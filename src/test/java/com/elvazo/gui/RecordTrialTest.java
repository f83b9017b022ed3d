package com.elvazo.gui;

import static org.junit.Assert.*;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.consensysApi.Abstract.ManagerType;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.SensorDevice;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;

import com.elvazo.managers.video.IterationVideoDevice;
import com.elvazo.treeTable.general.ColumnIndex;
import com.elvazo.treeTable.general.DataTreeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.bytedeco.javacpp.Loader;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import com.elvazo.managers.registry.DeviceRegistry;
import com.elvazo.managers.video.WebcamManager;
import com.elvazo.video.recording.GrabberType;

import stubs.bt.BluetoothSensorStandIn;
import stubs.camera.PatternCamera;
import stubs.pty.PseudoTerminal;

/**
 * Record and playback: the GQ card's START sets up a trial, the record toggle
 * records the streaming device and the webcam into the trial's folder and closes the trial when
 * released; Manage Data plays it back (needs a display and javacv's x86_64 natives). The edition
 * is set in code: without a licence the toggle stays disabled, so its listener is called
 * directly, as a press would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the webcam, enabled last, stays enabled
public class RecordTrialTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static ConsensysMainPanel main;
	private static JToggleButton record;

	@BeforeClass
	public static void openWindow() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ButtonMouseListeners.releaseType = ReleaseType.FACTORY;
		new AppConfig();
		AppConfig.setEdition(AppEdition.ConsensysGQ);
		TemporaryWorkspace.use(tmp);
		SwingUtilities.invokeAndWait(() -> {
			main = new ConsensysMainPanel(new ConsensysFrame());
			record = (JToggleButton) find(main.getCardPanel(), "recordBtn");
		});
	}

	/** The component of the name under c (GqSpanTest finds the record toggle so too). */
	public static Component find(Container c, String name) {
		for (Component k : c.getComponents()) {
			Component found = name.equals(k.getName()) ? k : k instanceof Container ? find((Container) k, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Sets up a trial with the GQ card's START and presses the record toggle. */
	private static String startTrialAndRecord() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			main.gqPanel.headerPanel.startButton.doClick();
			toggle(record, true);
		});
		assertTrue(DatabaseManager.isRecording());
		return ConsensysSessionManager.trialName;
	}

	/** Answers the modal message dialog of the title while the timer runs (with its own options, the option's index). */
	public static Timer answer(String title, int option) {
		Timer timer = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					pane.setValue(pane.getOptions() == null ? option : pane.getOptions()[option]);
				}
			}
		});
		timer.start();
		return timer;
	}

	/** Releases the record toggle; a "Save Trial?" prompt (a trial without data) gets the answer. */
	private static void stop(int answer) throws Exception {
		Timer timer = answer("Save Trial?", answer);
		SwingUtilities.invokeAndWait(() -> toggle(record, false));
		timer.stop();
	}

	/** Presses or releases the toggle: its listener, as a press fires it (without a licence it stays disabled). */
	public static void toggle(JToggleButton toggle, boolean selected) {
		toggle.setSelected(selected);
		for (ActionListener listener : toggle.getActionListeners()) {
			listener.actionPerformed(new ActionEvent(toggle, ActionEvent.ACTION_PERFORMED, ""));
		}
	}

	/**
	 * The streaming device and the enabled webcam record into the trial, which Manage Data then
	 * lists; its session's PLAYBACK cell plays the samples into a plot and moves the video.
	 */
	@Test
	public void webcamAndSensorRecordingPlaysBack() throws Exception {
		try {
			Loader.load(org.bytedeco.javacpp.avformat.class);
		} catch (Throwable t) {
			Assume.assumeNoException(t);
		}
		try (PseudoTerminal pty = new PseudoTerminal()) {
			System.setProperty(GrabberType.CAMERA_GRABBER, PatternCamera.class.getName());
			// the GQ card's Enable Webcam: the camera chosen, Ok
			Timer choose = answer("Choose webcam and audio source", JOptionPane.OK_OPTION);
			SwingUtilities.invokeAndWait(() -> {
				JLabel webcam = webcamLabel(main.gqPanel.headerPanel);
				webcam.dispatchEvent(new MouseEvent(webcam, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			});
			choose.stop();
			// a body sensor: its channels' names hold a '-' (ECG_LA-RA_24BIT), which the columns don't
			new Thread(new BluetoothSensorStandIn(pty.getInputStream(), pty.getOutputStream(), "CHARLIE", 84, 45)).start();
			System.setProperty("shimmer.bluetooth.ports", "0006668011A1=" + pty.getSlavePath());
			// The GQ editions run no Bluetooth manager of their own (their devices come through spans)
			main.applyManagers(Arrays.asList(ManagerType.BLUETOOTH_MANAGER));
			Timer ok = answer("Bluetooth Device Discovery - IN DEVEL", JOptionPane.OK_OPTION);
			main.onScanStarted();
			ok.stop();
			SensorDevice device = main.connectBluetoothDevice("0006668011A1");
			device.startStreaming();
			waitFor(() -> !main.isWebcamSelected());
			String trial = startTrialAndRecord();
			Thread.sleep(3000);
			stop(JOptionPane.NO_OPTION);
			// recording again into the kept trial: its session 3
			SwingUtilities.invokeAndWait(() -> toggle(record, true));
			Thread.sleep(1000);
			stop(JOptionPane.NO_OPTION);
			device.stopStreaming();
			WebcamManager.getDevice("Webcam_Pattern_Camera").disconnect();
			assertFalse(DatabaseManager.isTrialDatabaseLoaded());
			try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, trial + ".db"));
					ResultSet rows = db.createStatement().executeQuery("SELECT COUNT(*), MAX(Ramp), MIN(System_Timestamp), AVG(Gyro_Z), MAX(F5437a_PPG_A12) FROM Calibrated_BT_charlie")) {
				System.out.println("Recorded rows: " + rows.getInt(1) + ", max Ramp " + rows.getDouble(2));
				assertTrue(rows.getInt(1) > 500);
				assertTrue(rows.getDouble(2) > 0);
				assertTrue(rows.getDouble(3) > 0);
				assertEquals(45, rows.getDouble(4), 1);
				assertTrue(rows.getDouble(5) > 0);
				assertEquals(84, heartRate(db.createStatement().executeQuery("SELECT TimeStamp, ECG_LA_RA_24BIT FROM Calibrated_BT_charlie ORDER BY Id")), 2);
			}
			try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, trial + ".db"));
					ResultSet session = db.createStatement().executeQuery("SELECT Id_Data_Start, Duration, Id_Data_End FROM Bluetooth_System WHERE Mac_Address = 'charlie' AND Id_Session = 2");
					ResultSet next = db.createStatement().executeQuery("SELECT Id_Data_Start, Id_Data_End FROM Bluetooth_System WHERE Mac_Address = 'charlie' AND Id_Session = 3")) {
				assertEquals(1, session.getInt(1));
				assertTrue(session.getLong(2) > 1000);
				// session 3's rows follow session 2's
				assertEquals(session.getInt(3) + 1, next.getInt(1));
				assertTrue(next.getInt(2) > next.getInt(1));
				// the GQ trial's config table has the sensors' rate column, which Manage Data reads
				assertTrue(db.getMetaData().getColumns(null, null, "Shimmers_Config", "Sample_Rate").next());
			}
			// one Shimmers row per device, under its table name with the device's name; the data's stored bytes
			long bytes;
			try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, trial + ".db"));
					ResultSet devices = db.createStatement().executeQuery("SELECT COUNT(*), group_concat(Mac_Address || '|' || Shimmer_Name) FROM (SELECT * FROM Shimmers ORDER BY Mac_Address)");
					ResultSet payload = db.createStatement().executeQuery("SELECT SUM(payload) FROM dbstat WHERE name LIKE '%calibrated_BT_%'")) {
				assertEquals(2, devices.getInt(1));
				assertEquals("charlie|CHARLIE,webcam_pattern_camera|Webcam_Pattern_Camera", devices.getString(2));
				bytes = payload.getLong(1);
			}
			// the recording is the trial's session 2 (the new trial's database holds session 1)
			assertTrue(new File(AppConfig.databaseDir, trial + "_Session2_Iteration1_Webcam_Pattern_Camera.flv").length() > 0);

			// Manage Data lists the trial; a click on its session's PLAYBACK cell plays it back
			SwingUtilities.invokeAndWait(() -> main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, "ManageData Card")));
			SwingUtilities.invokeAndWait(() -> {
				ExportTreeTable table = ConsensysMainPanel.dataManager.manageDataTreeTable;
				DataTreeNode root = (DataTreeNode) table.tree.getModel().getRoot();
				DataTreeNode trialNode = root.getChildAt(0), source = trialNode.getChildAt(0);
				TreePath session = new TreePath(new Object[] { root, trialNode, source, source.getChildAt(0) });
				// the trial's size is its data's; it lists its two sessions
				assertEquals(DebugLogger.formatSize(bytes), trialNode.getValue(ColumnIndex.SIZE - 1));
				assertEquals(2, source.getChildCount());
				table.tree.expandPath(session.getParentPath());
				Rectangle cell = table.getCellRect(table.tree.getRowForPath(session), ColumnIndex.PLAYBACK - 1, false);
				new TreeTableMouseListener(ConsensysMainPanel.dataManager).mouseReleased(new MouseEvent(table, MouseEvent.MOUSE_RELEASED,
						0, 0, cell.x + 2, cell.y + 2, 1, false));
			});
			// without a licence the GQ edition has no Live Data card: the samples show in the GQ view
			waitFor(() -> showsRow(ConsensysMainPanel.cardController.gqView, "charlie"));
			IterationVideoDevice video = (IterationVideoDevice) WebcamManager.getVideoDevices().get("webcam_pattern_camera");
			waitFor(() -> video.getPlayback() != null && video.getPlayback().getCurrentTimestamp() > 0);
			long position = video.getPlayback().getCurrentTimestamp();
			waitFor(() -> video.getPlayback().getCurrentTimestamp() > position);
			SwingUtilities.invokeAndWait(() -> main.stopPlayback());
			assertFalse(ConsensysMainPanel.playbackInProgress);
		} finally {
			System.clearProperty("shimmer.bluetooth.ports");
			DeviceRegistry.devices.remove("0006668011A1");
		}
	}

	/** The label in the container that enables the webcam. */
	private static JLabel webcamLabel(Container c) {
		for (Component k : c.getComponents()) {
			JLabel found = k instanceof JLabel && "Enable Webcam".equals(((JLabel) k).getToolTipText()) ? (JLabel) k
					: k instanceof Container ? webcamLabel((Container) k) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Whether a table in the container has a row of the device. */
	private static boolean showsRow(Container c, String device) {
		for (Component k : c.getComponents()) {
			TableModel rows = k instanceof JTable ? ((JTable) k).getModel() : null;
			for (int r = 0; rows != null && r < rows.getRowCount(); r++) {
				if (device.equals(rows.getValueAt(r, 0))) {
					return true;
				}
			}
			if (k instanceof Container && showsRow((Container) k, device)) {
				return true;
			}
		}
		return false;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A trial that recorded no data is deleted when the user does not keep it. */
	@Test
	public void trialWithoutDataIsDiscardedOnNo() throws Exception {
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(printed, true));
		String trial;
		try {
			trial = startTrialAndRecord();
		} finally {
			System.setOut(out);
		}
		// a plain recording prints no error
		assertFalse(printed.toString(), printed.toString().contains("No result set"));
		assertTrue(new File(AppConfig.databaseDir, trial + ".db").exists());
		stop(JOptionPane.NO_OPTION);
		assertFalse(new File(AppConfig.databaseDir, trial + ".db").exists());
	}

	/** Beats per minute of the R peaks (rising above 750 uV), their median interval in the rows of time (ms) and ECG. */
	private static double heartRate(ResultSet rows) throws Exception {
		List<Double> intervals = new ArrayList<Double>();
		double peak = -1, previous = 0;
		while (rows.next()) {
			if (rows.getDouble(2) > 750 && previous <= 750) {
				if (peak >= 0) {
					intervals.add(rows.getDouble(1) - peak);
				}
				peak = rows.getDouble(1);
			}
			previous = rows.getDouble(2);
		}
		Collections.sort(intervals);
		return 60000 / intervals.get(intervals.size() / 2);
	}
}
