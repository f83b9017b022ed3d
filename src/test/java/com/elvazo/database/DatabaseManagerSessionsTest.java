/*
 * Runs the SD import end to end. Two log records from one device, each written as an SD log file,
 * are matched with file records that carry an assigned session number, then grouped by trial and
 * imported on a background thread. A fresh DatabaseManager then reads the workspace. The test
 * checks that the trial's SD sessions carry the assigned numbers and that getDbPath finds only the
 * imported trial. The static paths in AppConfig and ButtonMouseListeners are first pointed at
 * temporary folders.
 */
package com.elvazo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvazo.binaryfile.SdLogFiles;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.FileRecord;
import com.elvazo.driverUtilities.LogRecord;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.managers.dataImportManager.ImportManager;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Trial;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseManagerSessionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The sessions stage's numbers (FileRecord.assignedSession) become the imported sessions read back. */
	@Test
	public void assignedSessionsAreImportedUnderTheirNumbersAndReadBack() throws Exception {
		AppConfig.pathSeparator = "/";
		AppConfig.databaseDir = tmp.newFolder("db").getPath();
		ButtonMouseListeners.baseDir = tmp.newFolder("base").getPath();
		List records = new ArrayList();
		List sessions = new ArrayList();
		// Each pass, with s equal to 1 and then 2, builds one log record and one file record for
		// folder Dev0-001 or Dev0-002.
		for (int s = 1; s <= 2; s++) {
			LogRecord r = new LogRecord();
			r.trialName = "Walk_1435065448";
			r.sessionName = "Walk";
			r.folderId = "Dev0-00" + s;
			r.configTime = s;
			r.configTimeString = String.valueOf(s);
			r.macId = "0006667788A1";
			r.deviceId = r.deviceName = "Dev0";
			r.fileName = "000";
			// Each SD file holds 20 generated samples, and s is passed both to the file writer and
			// to the sample generator.
			r.originalPath = SdLogFiles.write(new File(tmp.getRoot(), "sd/" + r.folderId + "/000"), r.macId, s, 0, SdLogFiles.samples(20, 0, s)).getPath();
			records.add(r);
			FileRecord f = new FileRecord("", 0, 0L, "", 0, "", 0.0, 0.0, "Dev0");
			f.macId = r.macId;
			f.folderId = r.folderId;
			f.deviceName = r.deviceName;
			f.configTime = s;
			// Sessions 5 and 6 are assigned rather than 1 and 2, so the check below can tell
			// assigned numbers apart from folder order.
			f.assignedSession = 4 + s;
			sessions.add(f);
		}
		new ImportManager(new DatabaseManager()).startImport(ImportManager.groupByTrial(ImportManager.matchFiles(sessions, records)), false);
		// startImport does not wait for the import to finish, so the test looks up the thread
		// named "Import thread" and joins it for up to 20 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Import thread")) {
				t.join(20000);
			}
		}
		DatabaseManager manager = new DatabaseManager();
		Trial trial = (Trial) manager.getSessions().get("1435065448");
		// The trial is keyed by 1435065448, the numeric suffix of the trialName "Walk_1435065448".
		assertEquals(Arrays.asList(5, 6), new ArrayList(trial.getMapForSource(ConnectionType.SD).keySet()));
		assertEquals(AppConfig.databaseDir, manager.getDbPath("1435065448"));
		// No trial 1435065449 was imported, so its path is null.
		assertNull(manager.getDbPath("1435065449"));
	}
}
