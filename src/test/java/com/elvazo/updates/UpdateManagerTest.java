/*
 * Runs UpdateManager against a local HTTP server that offers two files from a temporary folder.
 * The manager's work is followed through the ProgressEvent queue filled by its listener. A check
 * fills DriverInitializer.availableUpdates, which check() turns into an UpdateSet with every file
 * selected, and beginDownloads fetches that set into the dl folder. The tests cover the listing
 * and progress of a full download, skipping a file saved as ignored, and a failing file leaving
 * the rest of the queue to finish.
 */
package com.elvazo.updates;

import static org.junit.Assert.*;

import com.elvazo.updates.model.ProgressEvent;
import com.elvazo.updates.model.UpdateCatalog;
import com.elvazo.updates.model.UpdateEntry;
import com.elvazo.updates.model.UpdateFile;
import com.elvazo.updates.model.UpdateSet;
import com.elvazo.updates.model.UpdateStage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standins.UpdateServer;

public class UpdateManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private UpdateServer server;
	private UpdateManager manager;
	private final BlockingQueue<ProgressEvent> events = new LinkedBlockingQueue<ProgressEvent>();

	@Before
	public void start() throws Exception {
		File offered = tmp.newFolder("server");
		Files.write(new File(offered, "Firmware_v1.2.3.bin").toPath(), new byte[400000]);
		Files.write(new File(offered, "Notes.txt").toPath(), "notes".getBytes());
		server = new UpdateServer(0, offered);
		server.start();
		String dir = tmp.getRoot() + File.separator;
		// Every folder the manager uses lies under the temporary root, which JUnit deletes after
		// each test; downloads land in dl.
		manager = new UpdateManager("App", "1.0", "user", "build", dir + "dl", dir + "data", dir + "log", dir + "tmp", dir + "bak",
				dir + "cfg", "http://127.0.0.1:" + server.getPort(), "", dir, true, false);
		manager.setListener(events::add);
	}

	@After
	public void stop() {
		manager.shutdown();
		server.stop();
	}

	/**
	 * Collects the done value of each event until an event of the wanted stage arrives, then
	 * returns that event. Stage constants are compared minus one against ProgressEvent.stage.
	 * Fails when no event comes within 10 seconds of the previous one.
	 */
	private ProgressEvent await(int stage, List<Integer> progress) throws InterruptedException {
		ProgressEvent e;
		while ((e = events.poll(10, TimeUnit.SECONDS)) != null && e.stage != stage - 1) {
			progress.add((int) e.done);
		}
		assertNotNull("no event of stage " + stage, e);
		return e;
	}

	private UpdateSet check() throws InterruptedException {
		manager.startInitialisation(false);
		await(UpdateStage.CHECKED, new ArrayList<Integer>());
		UpdateSet set = new UpdateSet();
		// availableUpdates is static and filled by the check, so it is read only after the CHECKED
		// event has arrived.
		for (UpdateFile file : DriverInitializer.availableUpdates.values()) {
			file.selected = true;
			set.files.put(file.fileName, file);
		}
		return set;
	}

	@Test
	public void checkListsTheServersFilesAndDownloadsThemWithProgress() throws Exception {
		UpdateSet set = check();
		assertEquals(Arrays.asList("Firmware_v1.2.3.bin", "Notes.txt"), new ArrayList<String>(set.files.keySet()));
		// The patch is the third number of v1.2.3 in the file name.
		assertEquals("3", set.files.get("Firmware_v1.2.3.bin").patch);

		manager.beginDownloads(set, false);
		List<Integer> progress = new ArrayList<Integer>();
		assertEquals(100, await(UpdateStage.FINISHED, progress).done);
		assertTrue(progress.toString(), progress.contains(50) && progress.get(progress.size() - 1) == 100);
		assertEquals(2, set.completedCount);
		assertEquals(400000, new File(tmp.getRoot(), "dl/Firmware_v1.2.3.bin").length());
		assertEquals("notes", new String(Files.readAllBytes(new File(tmp.getRoot(), "dl/Notes.txt").toPath())));
	}

	@Test
	public void anUpdateSavedAsIgnoredIsSkippedAfterwards() throws Exception {
		UpdateCatalog catalog = new UpdateCatalog();
		UpdateEntry entry = new UpdateEntry();
		entry.ignored = true;
		catalog.entries.put("Notes.txt", entry); // the update list keys updates by file name
		// The ignored flag is saved before the check, so the check and downloads that follow
		// already see it.
		manager.saveUpdateState(catalog, true);

		UpdateSet set = check();
		manager.beginDownloads(set, false);
		await(UpdateStage.FINISHED, new ArrayList<Integer>());
		assertEquals(1, set.completedCount);
		assertFalse(new File(tmp.getRoot(), "dl/Notes.txt").exists());
	}

	@Test
	public void aFailedDownloadDoesNotStopTheQueue() throws Exception {
		UpdateSet set = check();
		// The changed address makes this one file fail on the server, while Notes.txt is still
		// downloaded after it.
		set.files.get("Firmware_v1.2.3.bin").url += "-gone";
		manager.beginDownloads(set, false);
		await(UpdateStage.FINISHED, new ArrayList<Integer>());
		assertEquals(1, set.failedCount);
		assertEquals(1, set.completedCount);
		assertTrue(new File(tmp.getRoot(), "dl/Notes.txt").exists());
	}
}
