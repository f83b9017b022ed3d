/*
 * Builds a trial database with one 2 s session that holds a sensor and a webcam, and records a
 * matching 60-frame FLV from PatternCamera. It then opens the main window and releases the mouse
 * on that session's PLAYBACK cell in Manage Data. The test checks that the plot, the video
 * position and the elapsed-time label all advance. It then stops playback and checks that the
 * flag, the video, the plot frame and the card are reset.
 */
package com.elvazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvazo.algorithms.TestDevice;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.SingleTrialShimmerBTDatabase;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;
import com.elvazo.managers.video.IterationVideoDevice;
import com.elvazo.managers.video.WebcamManager;
import com.elvazo.treeTable.general.ColumnIndex;
import com.elvazo.treeTable.general.DataTreeNode;

import info.monitorenter.gui.chart.ITrace2D;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.camera.PatternCamera;

/** A live trial with its webcam plays back in the main window (needs a display and javacv's x86 natives). */
public class PlaybackTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ConsensysMainPanel main;

	@Test
	public void playsTheSessionsSamplesAndVideoUntilStopped() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		try {
			// Loading the avformat natives first turns a missing native library into a skipped
			// test, through assumeNoException, instead of a failure inside the recorder.
			Loader.load(org.bytedeco.javacpp.avformat.class);
		} catch (Throwable t) {
			Assume.assumeNoException(t);
		}
		ButtonMouseListeners.releaseType = ReleaseType.FACTORY;
		new AppConfig();
		AppConfig.setEdition(AppConfig.detectEdition());
		AppConfig.shimmerAppDir = tmp.newFolder("app").getPath();
		AppConfig.configFilePath = new File(AppConfig.shimmerAppDir, "settings.xml").getPath();
		File workspace = tmp.newFolder("workspace");
		// The chained assignment makes every configured folder the same temporary workspace.
		AppConfig.workspaceDir = AppConfig.databaseDir = AppConfig.analyticsDatabaseDir = AppConfig.documentationDir = AppConfig.backupDir = AppConfig.exportDir = AppConfig.appLogsDir = workspace.getPath();

		// Session 1 of the trial: 2 s of a sensor (100 Hz), recorded as the program records, and of a
		// webcam (30 frames/s) with its video.
		DatabaseHandler h = new DatabaseHandler("1435065448", workspace.getPath());
		SingleTrialShimmerBTDatabase recording = new SingleTrialShimmerBTDatabase(h, "1435065448", "Trial A", new ArrayList(), null, null);
		TestDevice device = new TestDevice("GSR_Conductance", new DevicePacket(3, 0, 0, 0, 0), 100);
		device.deviceName = "shimmer_a1b2";
		device.macAddress = "00066680A1B2";
		device.initSensorMap();
		recording.addDevice(device);
		// Timestamps run 1000 + 10*i, so the 200 packets span 1000 to 2990, 10 ms apart, which is
		// the device's 100 Hz.
		for (int i = 0; i < 200; i++) {
			recording.bufferPacket(device.read(i, 1000 + 10 * i));
		}
		recording.stopInsertion();
		// Buffered packets are written in the background, so the test waits for insertion to stop
		// before it opens a second handler on the same trial.
		waitFor(recording::isInsertionStopped);
		h = new DatabaseHandler("1435065448", workspace.getPath());
		h.open();
		h.insertShimmer("webcam_cam", "webcam_cam", 1004);
		h.insertBluetoothSystem("webcam_cam", 1, 1, 1);
		h.createCalibratedDataTable("webcam_cam", Arrays.asList("System_Timestamp", "Frame_Number", "Frame_Timestamp"), Arrays.asList("REAL", "REAL", "REAL"));
		double[][] frames = new double[60][];
		// Frame i gets 1000 + i*33.3 ms, so frame 30 lands at 2000 and the 60 frames cover the
		// sensor's 2 s. The third value uses long integer division, so frame 1 gives 33333.
		for (int i = 0; i < 60; i++) {
			frames[i] = new double[] { 1000 + i * 1000.0 / 30, i, i * 1000000L / 30 };
		}
		h.queueCalibratedBtData("webcam_cam", new String[] { "System_Timestamp", "Frame_Number", "Frame_Timestamp" }, frames);
		h.queueUpdateIndexesAndDurationBluetoothSystem("webcam_cam", 1, 1, 1, 60, 2000L);
		h.close();
		System.setProperty("video.camera.grabber", PatternCamera.class.getName());
		WebcamManager.setOutputFolder(workspace.getPath());
		// The session name is set before buildFileName, which is given only the iteration and the
		// device name.
		WebcamManager.setSessionName(WebcamManager.buildSessionName("1435065448", 1));
		PatternCamera camera = new PatternCamera(0);
		camera.setImageWidth(320);
		camera.setImageHeight(240);
		camera.start();
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(WebcamManager.buildFileName(1, "webcam_cam"), 320, 240);
		recorder.setFormat("flv");
		recorder.setFrameRate(30);
		recorder.start();
		for (int i = 0; i < 60; i++) {
			recorder.record(camera.grab());
		}
		recorder.stop();

		// The frame is built on the event thread and kept in the field, because a lambda cannot
		// assign a local variable.
		SwingUtilities.invokeAndWait(() -> {
			ConsensysFrame frame = new ConsensysFrame();
			main = new ConsensysMainPanel(frame);
			frame.getContentPane().add(main.getCardPanel());
			frame.setSize(1280, 800);
			frame.setVisible(true);
		});
		// A click on the session's PLAYBACK cell in Manage Data
		SwingUtilities.invokeAndWait(() -> {
			ExportTreeTable table = ConsensysMainPanel.dataManager.manageDataTreeTable;
			DataTreeNode root = (DataTreeNode) table.tree.getModel().getRoot();
			DataTreeNode trial = root.getChildAt(0), source = trial.getChildAt(0);
			TreePath session = new TreePath(new Object[] { root, trial, source, source.getChildAt(0) });
			// getRowForPath returns -1 for a collapsed path, so the parent is expanded first to
			// give the session row a real cell rectangle.
			table.tree.expandPath(session.getParentPath());
			Rectangle cell = table.getCellRect(table.tree.getRowForPath(session), ColumnIndex.PLAYBACK - 1, false);
			// A synthetic single-click release, 2 px inside the cell, is passed straight to the
			// listener.
			new TreeTableMouseListener(ConsensysMainPanel.dataManager).mouseReleased(new MouseEvent(table, MouseEvent.MOUSE_RELEASED,
					0, 0, cell.x + 2, cell.y + 2, 1, false));
		});
		waitFor(() -> main.getPlotManager().anyPlotHasData());
		assertTrue(ConsensysMainPanel.playbackInProgress);
		assertEquals("Live Data Card", main.currentCard);
		IterationVideoDevice video = (IterationVideoDevice) WebcamManager.getVideoDevices().get("webcam_cam");
		waitFor(() -> video.getPlayback() != null && video.getPlayback().getCurrentTimestamp() > 0);
		waitFor(() -> video.getPreviewContainer().isShowing());
		// Reading one position and then waiting for a larger one shows the video keeps moving, not
		// just that it shows one frame.
		long position = video.getPlayback().getCurrentTimestamp();
		waitFor(() -> video.getPlayback().getCurrentTimestamp() > position);
		waitFor(() -> hasLabel(main.aboutPanel2, "00:00:01"));
		ITrace2D samples = main.getPlotManager().getPlotByName("shimmer_a1b2").getChart().series.values().iterator().next();
		// More than half of the 200 stored samples must already be in the plot's first trace.
		assertTrue(samples.getSize() > 100);

		SwingUtilities.invokeAndWait(() -> main.stopPlayback());
		assertFalse(ConsensysMainPanel.playbackInProgress);
		assertNull(video.getPlayback());
		assertFalse(main.getPlotManager().frames.stream().anyMatch(f -> "webcam_cam".equals(f.getName())));
		assertEquals("ManageData Card", main.currentCard);
	}

	/**
	 * Polls every 50 ms for up to 15 s, then checks once more, so a timeout fails through
	 * assertTrue.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (!condition.getAsBoolean() && System.currentTimeMillis() - start < 15000) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Depth-first search that stops at the first exact match; a JLabel is itself a Container, so
	 * it is searched too.
	 */
	private static boolean hasLabel(Container c, String text) {
		for (Component child : c.getComponents()) {
			if ((child instanceof JLabel && text.equals(((JLabel) child).getText())) || (child instanceof Container && hasLabel((Container) child, text))) {
				return true;
			}
		}
		return false;
	}
}
