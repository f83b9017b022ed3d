package com.elvazo.gui;

import static org.junit.Assert.*;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.consensysApi.Abstract.ManagerType;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.SensorDevice;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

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
 * Issue 18 job 4, recording: the GQ card's START sets up a trial, the record toggle records the
 * streaming device into the trial's database and closes it when released (needs a display). The
 * edition is set in code: without a licence the toggle stays disabled, so its listener is called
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
		AppConfig.shimmerAppDir = tmp.newFolder("app").getPath();
		AppConfig.configFilePath = new File(AppConfig.shimmerAppDir, "settings.xml").getPath();
		AppConfig.workspaceDir = AppConfig.databaseDir = AppConfig.analyticsDatabaseDir = AppConfig.documentationDir = AppConfig.backupDir = AppConfig.exportDir = AppConfig.appLogsDir = tmp.newFolder("workspace").getPath();
		SwingUtilities.invokeAndWait(() -> {
			main = new ConsensysMainPanel(new ConsensysFrame());
			record = (JToggleButton) find(main.getCardPanel(), "recordBtn");
		});
	}

	private static Component find(Container c, String name) {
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
			toggle(true);
		});
		assertTrue(DatabaseManager.isRecording());
		return ConsensysSessionManager.trialName;
	}

	/** Answers the modal message dialog of the title while the timer runs. */
	private static Timer answer(String title, int option) {
		Timer timer = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(option);
				}
			}
		});
		timer.start();
		return timer;
	}

	/** Releases the record toggle; a "Save Trial?" prompt (a trial without data) gets the answer. */
	private static void stop(int answer) throws Exception {
		Timer timer = answer("Save Trial?", answer);
		SwingUtilities.invokeAndWait(() -> toggle(false));
		timer.stop();
	}

	private static void toggle(boolean selected) {
		record.setSelected(selected);
		for (ActionListener listener : record.getActionListeners()) {
			listener.actionPerformed(new ActionEvent(record, ActionEvent.ACTION_PERFORMED, ""));
		}
	}

	@Test
	public void streamedDataIsRecordedIntoTheTrial() throws Exception {
		try (PseudoTerminal pty = new PseudoTerminal()) {
			new Thread(new BluetoothSensorStandIn(pty.getInputStream(), pty.getOutputStream())).start();
			System.setProperty("shimmer.bluetooth.ports", "0006668011A1=" + pty.getSlavePath());
			// The GQ editions run no Bluetooth manager of their own (their devices come through spans)
			main.applyManagers(Arrays.asList(ManagerType.BLUETOOTH_MANAGER));
			Timer ok = answer("Bluetooth Device Discovery - IN DEVEL", JOptionPane.OK_OPTION);
			main.onScanStarted();
			ok.stop();
			SensorDevice device = main.connectBluetoothDevice("0006668011A1");
			device.startStreaming();
			String trial = startTrialAndRecord();
			Thread.sleep(1500);
			stop(JOptionPane.NO_OPTION);
			device.stopStreaming();
			assertFalse(DatabaseManager.isTrialDatabaseLoaded());
			assertFalse(record.isSelected());
			try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, trial + ".db"));
					ResultSet rows = db.createStatement().executeQuery("SELECT COUNT(*), MAX(Ramp) FROM \"Calibrated_BT_" + device.getDeviceName().toLowerCase() + "\"")) {
				System.out.println("Recorded rows: " + rows.getInt(1) + ", max Ramp " + rows.getDouble(2));
				assertTrue(rows.getInt(1) > 50);
				assertTrue(rows.getDouble(2) > 0);
			}
		} finally {
			System.clearProperty("shimmer.bluetooth.ports");
			DeviceRegistry.devices.remove("0006668011A1");
		}
	}

	/** A trial that recorded no data is deleted when the user does not keep it. */
	@Test
	public void trialWithoutDataIsDiscardedOnNo() throws Exception {
		String trial = startTrialAndRecord();
		assertTrue(new File(AppConfig.databaseDir, trial + ".db").exists());
		stop(JOptionPane.NO_OPTION);
		assertFalse(new File(AppConfig.databaseDir, trial + ".db").exists());
	}

	/** An enabled webcam records the trial's video into its folder; a trial without data is kept on Yes. */
	@Test
	public void webcamRecordsBesideTheTrial() throws Exception {
		try {
			Loader.load(org.bytedeco.javacpp.avformat.class);
		} catch (Throwable t) {
			Assume.assumeNoException(t);
		}
		System.setProperty(GrabberType.CAMERA_GRABBER, PatternCamera.class.getName());
		main.enableWebcam(PatternCamera.NAME, "", true);
		for (int i = 0; i < 100 && main.isWebcamSelected(); i++) {
			Thread.sleep(50);
		}
		String trial = startTrialAndRecord();
		Thread.sleep(1500);
		stop(JOptionPane.YES_OPTION);
		// the recording is the trial's session 2 (the new trial's database holds session 1)
		File video = new File(AppConfig.databaseDir, trial + "_Session2_Iteration1_" + PatternCamera.NAME + ".flv");
		System.out.println("Video: " + video + " " + video.length());
		assertTrue(video.length() > 0);
		assertTrue(new File(AppConfig.databaseDir, trial + ".db").exists());
		WebcamManager.getDevice("Webcam_Pattern_Camera").disconnect();
	}
}
