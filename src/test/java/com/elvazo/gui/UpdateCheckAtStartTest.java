package com.elvazo.gui;

import static org.junit.Assert.*;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;
import com.elvazo.googleAnalytics.AnalyticsPreferences;
import com.elvazo.googleAnalytics.AnalyticsTracker;
import com.elvazo.updates.DriverInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import standins.AnalyticsSink;
import standins.UpdateServer;

/**
 * The settings' update check at start against the update server stand-in, the usage data option
 * against the analytics sink, and the stored window size (needs a display). The tests run in order:
 * a start the day after the last check, then (d) a restart the same day.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateCheckAtStartTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * This is preset as the analytics client id; test a expects it inside the new_day event label.
	 */
	private static final String CLIENT = "0c1d2e3f-test-client";
	private static UpdateServer server;
	private static AnalyticsSink sink;
	private static File offered, events;
	private static ConsensysMainPanel main;
	/**
	 * This holds the release type found before the class ran, so stop can put it back.
	 */
	private static ReleaseType releaseType;

	@BeforeClass
	public static void startWithChecksOn() throws Exception {
		offered = tmp.newFolder("offered");
		// The 70000-byte file is read back in test a and must match byte for byte after download.
		Files.write(new File(offered, "Firmware_v1.2.3.bin").toPath(), new byte[70000]);
		Files.write(new File(offered, "Notes.txt").toPath(), "notes".getBytes());
		server = new UpdateServer(0, offered);
		server.start();
		events = tmp.newFolder("events");
		sink = new AnalyticsSink(0, events);
		sink.start();
		// Every analytics event is sent to the sink's collect path on its own port.
		AnalyticsTracker.endpoint = "http://127.0.0.1:" + sink.getPort() + "/collect";
		releaseType = ButtonMouseListeners.releaseType;
		ButtonMouseListeners.releaseType = ReleaseType.PUBLIC;
		Preferences analytics = Preferences.userNodeForPackage(AnalyticsPreferences.class);
		// The acknowledged notice and client id are stored in the user preferences node before the
		// window starts.
		analytics.putBoolean("noticeAcknowledged", true);
		analytics.put("clientId", CLIENT);
		new AppConfig();
		AppConfig.setEdition(AppConfig.detectEdition());
		TemporaryWorkspace.use(tmp);
		AppConfig.binDir = new File(AppConfig.workspaceDir, "Bin").getPath();
		Properties settings = new Properties();
		settings.setProperty("checkForUpdates", "true");
		// The last check is 86400000 ms (one day) back, so this start is the day after it; test a
		// checks the value was rewritten within the last minute.
		settings.setProperty("lastUpdateCheck", Long.toString(System.currentTimeMillis() - 86400000L));
		settings.setProperty("width", "900");
		settings.setProperty("height", "650");
		// The settings are written as XML properties to configFilePath before start, which builds
		// the window that reads them.
		try (FileOutputStream out = new FileOutputStream(AppConfig.configFilePath)) {
			settings.storeToXML(out, null);
		}
		start("http://127.0.0.1:" + server.getPort());
	}

	@AfterClass
	public static void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> ConsensysMainPanel.mainFrame.dispose());
		ButtonMouseListeners.releaseType = releaseType;
		AnalyticsTracker.enabled = false;
		// This puts back the opt-out client id, the same value test c sees after unticking the
		// option.
		Preferences.userNodeForPackage(AnalyticsPreferences.class).put("clientId", "nopermissionforanalytics");
		System.clearProperty("update.server.url");
		server.stop();
		sink.stop();
	}

	/** A start as LauncherConsensys makes it, then waits until the update check has ended. */
	private static void start(String updateServer) throws Exception {
		// The property must be set before the panel is built, since the check runs during that
		// start.
		System.setProperty("update.server.url", updateServer);
		SwingUtilities.invokeAndWait(() -> {
			// On a restart (test d), the frame from the previous start is disposed first.
			if (main != null) {
				ConsensysMainPanel.mainFrame.dispose();
			}
			ConsensysFrame frame = new ConsensysFrame();
			main = new ConsensysMainPanel(frame);
			frame.getContentPane().add(main.getCardPanel());
			frame.setVisible(true);
		});
		// The wait ends once slot 0 no longer shows the running message; no notice at all (null)
		// also ends it.
		waitFor(() -> !"Version Checking still running...".equals(notice()));
	}

	private static String notice() throws Exception {
		String[] title = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			NotificationItem item = (NotificationItem) ConsensysMainPanel.componentMap.get(0);
			// A one-element array carries the result out of the lambda; the result is null when
			// slot 0 is empty, otherwise the title with ": detail" appended when a detail is set.
			title[0] = item == null ? null : item.title + (item.detail == null ? "" : ": " + item.detail);
		});
		return title[0];
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The loop polls up to 200 × 50 ms = 10 s, then asserts on one last call.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	private static String sent() throws Exception {
		StringBuilder all = new StringBuilder();
		// Files are read from event-1 upward until the first missing number, joined with newlines.
		for (int i = 1; new File(events, "event-" + i + ".txt").exists(); i++) {
			all.append(new String(Files.readAllBytes(new File(events, "event-" + i + ".txt").toPath()))).append('\n');
		}
		return all.toString();
	}

	private static void download(int expectedFiles) throws Exception {
		// Bin is emptied first, so the count below covers only this download.
		for (File f : new File(AppConfig.binDir).listFiles()) {
			f.delete();
		}
		SwingUtilities.invokeAndWait(() -> {
			main.showUpdateDialog(Boolean.FALSE);
			main.deviceListPanel.download();
		});
		// Names still ending in .part are not counted, so the wait ends once expectedFiles
		// finished names exist.
		waitFor(() -> new File(AppConfig.binDir).list((dir, name) -> !name.endsWith(".part")).length == expectedFiles);
	}

	/** The check lists the server's files, they download byte-identical, the day's event names user and build. */
	@Test
	public void a_checkAtStartListsTheServersFilesAndDownloadsThem() throws Exception {
		// No notice is left in slot 0, so the check at start ended without an error.
		assertNull(notice());
		// The keys come in the order firmware, then notes.
		assertEquals("[Firmware_v1.2.3.bin, Notes.txt]", DriverInitializer.availableUpdates.keySet().toString());
		assertTrue(Long.parseLong(SettingsPanel.lastUpdateCheckSetting.value) > System.currentTimeMillis() - 60000);
		assertTrue(main.dockTimer.statusLabel.getText(), main.dockTimer.statusLabel.getText().startsWith("2 updates found"));

		download(2);
		for (String name : offered.list()) {
			// Each file's length is awaited before its bytes are compared, because a name can be
			// listed before its content is complete.
			waitFor(() -> new File(AppConfig.binDir, name).length() == new File(offered, name).length());
			assertArrayEquals(Files.readAllBytes(new File(offered, name).toPath()), Files.readAllBytes(new File(AppConfig.binDir, name).toPath()));
		}
		// The wait lasts until some event mentions Notes.txt, before all events are read at once.
		waitFor(() -> sent().contains("Notes.txt"));
		String sent = sent();
		// The new_day label joins appName, CLIENT and releaseVersion with underscores.
		assertTrue(sent, sent.contains("\"name\":\"new_day\"") && sent.contains("\"event_label\":\"" + AppConfig.appName + "_" + CLIENT + "_" + AppConfig.releaseVersion + "\""));
		assertTrue(sent, sent.contains("\"event_label\":\"" + AppConfig.appName + "_" + AppConfig.appVersion + "\""));
	}

	/** The width and height kept in the settings file are the window's at start. */
	@Test
	public void b_storedWindowSizeIsAppliedAtStart() {
		assertEquals(900, ConsensysMainPanel.mainFrame.getWidth());
		assertEquals(650, ConsensysMainPanel.mainFrame.getHeight());
	}

	/** Turned off in Settings, the opt-out id is kept and downloads send nothing; on again, they are reported. */
	@Test
	public void c_usageDataOptionStopsAndResumesEvents() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			SettingsPanel.analyticsCheckBox.setSelected(false);
			SettingsPanel.applyButton.doClick();
		});
		// Unticking and applying replaces the stored client id with the opt-out value.
		assertEquals("nopermissionforanalytics", Preferences.userNodeForPackage(AnalyticsPreferences.class).get("clientId", ""));
		int before = events.list().length;
		download(2);
		// There is nothing to wait for when no event is due, so a fixed 500 ms pause precedes the
		// count check.
		Thread.sleep(500);
		assertEquals(before, events.list().length);

		SwingUtilities.invokeAndWait(() -> {
			SettingsPanel.analyticsCheckBox.setSelected(true);
			SettingsPanel.applyButton.doClick();
		});
		download(2);
		// With the option back on, the two-file download must add exactly two event files.
		waitFor(() -> events.list().length == before + 2);
		assertTrue(sent().contains("in_app_download"));
	}

	/** A restart on the same day sends no second new_day; a server that is down ends in the check's error. */
	@Test
	public void d_sameDayRestartWithTheServerDown() throws Exception {
		int before = events.list().length;
		// Binding port 0 gets a free port; closing it at once leaves a port number this test no
		// longer listens on.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		start("http://127.0.0.1:" + closed.getLocalPort());
		assertEquals("Update check failed: Checking for updates: The update server could not be reached or refused the request", notice());
		// The event count stays as before, so the same-day restart sent no new_day.
		assertEquals(before, events.list().length);
	}
}
