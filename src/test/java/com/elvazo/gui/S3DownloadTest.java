package com.elvazo.gui;

import static org.junit.Assert.*;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.database.DatabaseHandlerTest;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.driverUtilitiesClosed.ReleaseType;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.s3.CloudStorageStandIn;

/**
 * Manage Data's DOWNLOAD (GQ editions, set in code) fetches a trial from the storage
 * service (the stand-in) into the database folder through the dialog; REFRESH lists it (needs a display).
 */
public class S3DownloadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void downloadFetchesTheTrialAndRefreshListsIt() throws Exception {
		// The test is skipped, not failed, without a display, since the panel and dialog are real
		// Swing windows.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ButtonMouseListeners.releaseType = ReleaseType.FACTORY;
		new AppConfig();
		AppConfig.setEdition(AppEdition.ConsensysGQ);
		TemporaryWorkspace.use(tmp);
		// The handle buildTrial returns is closed straight away; only the file it leaves under
		// storage/trials is used.
		DatabaseHandlerTest.buildTrial(tmp.newFolder("storage", "trials"), 5).close();
		CloudStorageStandIn storage = new CloudStorageStandIn(0, new File(tmp.getRoot(), "storage"));
		storage.start();
		System.setProperty("s3.endpoint", "http://127.0.0.1:" + storage.getPort());
		System.setProperty("s3.accessKey", "trial-reader");
		try {
			// The panel is built and DOWNLOAD clicked on the event thread with invokeAndWait, so
			// the dialog exists before getS3DownloadDialog reads it.
			SwingUtilities.invokeAndWait(() -> {
				new ConsensysMainPanel(new ConsensysFrame());
				((AbstractButton) RecordTrialTest.find(ConsensysMainPanel.dataManager, "DOWNLOAD")).doClick();
			});
			DialogS3Download dialog = ExportDataPanel.getS3DownloadDialog();
			// a trial that the bucket doesn't hold: the SDK's 404, nothing written
			download(dialog, "trials", "1435000000");
			assertTrue(dialog.statusLabel.getText(), dialog.statusLabel.getText().contains("Status Code: 404"));
			assertFalse(new File(AppConfig.databaseDir, "1435000000.db").exists());
			download(dialog, "trials", "1435065448");
			assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "storage/trials/1435065448.db").toPath()),
					Files.readAllBytes(new File(AppConfig.databaseDir, "1435065448.db").toPath()));
			SwingUtilities.invokeAndWait(() -> ((AbstractButton) RecordTrialTest.find(ConsensysMainPanel.dataManager, "REFRESH")).doClick());
			assertTrue(DatabaseManager.getInstance().getTrials().containsKey("1435065448"));
		} finally {
			// This cleanup runs even when an assertion fails, so the port and properties never
			// leak into other tests.
			storage.stop();
			System.clearProperty("s3.endpoint");
			System.clearProperty("s3.accessKey");
		}
	}

	/** Types the bucket and trial into the dialog, presses DOWNLOAD and waits for its result. */
	private static void download(DialogS3Download dialog, String bucket, String trial) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			dialog.bucketField.setText(bucket);
			dialog.trialField.setText(trial);
			dialog.download.doClick();
		});
		// The loop polls up to 400 × 50 ms = 20 s and takes the button being enabled again as the
		// end of the download.
		for (int i = 0; i < 400 && !dialog.download.isEnabled(); i++) {
			Thread.sleep(50);
		}
		// This empty task runs after any events queued before it, so status-label updates posted
		// by the download are applied before the caller reads them.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(dialog.download.isEnabled());
	}
}
