/*
 * Writes SD log files for two devices with two sessions each into a temporary folder, imports them
 * through ImportManager into a trial database, then checks the database rows, the progress
 * messages and the session read back. importSessions points the global folder settings at the
 * temporary root, builds one LogRecord per file and starts the import. It waits for the thread
 * named "Import thread" and opens the SQLite file named by the trial's number. Every message the
 * manager sends lands in `sent`, which the first test polls for the closing 301. The second test
 * truncates one file and expects no rows and no files left behind.
 */
package com.elvazo.managers.dataImportManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.binaryfile.SdLogFiles;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.MessageCallback;
import com.elvazo.driverUtilities.LogRecord;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.progress.TransferProgress;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportRoundTripTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Indexed by device number d; each MAC goes into its file header and log record, and names
	 * that device's table Uncalibrated_SD_<mac>.
	 */
	private static final String[] MACS = {"0006667788A1", "0006667788B2"};
	/** What the manager reports: 300 progress snapshots, 301 when a stage is done. */
	private final List<CallbackMessage2> sent = new java.util.concurrent.CopyOnWriteArrayList<CallbackMessage2>();

	/** Two devices, two sessions of SD logs imported from their log records into trial database 1797498000 (Manage Data reads a trial database named by its start). */
	private Connection importSessions(boolean corruptOne) throws Exception {
		// These static settings are set before the manager is built, so the database and base
		// folders fall inside the TemporaryFolder root, which is removed after each test.
		AppConfig.pathSeparator = "/";
		AppConfig.databaseDir = tmp.newFolder("db").getPath();
		ButtonMouseListeners.baseDir = tmp.newFolder("base").getPath();
		List<LogRecord> records = new ArrayList<LogRecord>();
		for (int d = 0; d < 2; d++) {
			for (int s = 1; s <= 2; s++) {
				String name = "Dev" + d;
				// Path is sd/Dev<d>-00<s>/000, so the folder part matches folderId below; device d
				// gets samples(d) rows.
				File file = SdLogFiles.write(new File(tmp.getRoot(), "sd/" + name + "-00" + s + "/000"), MACS[d], s, 0, SdLogFiles.samples(samples(d), d, s));
				// Only device 1's second file is cut to 100 bytes, so three of the four files stay
				// whole.
				if (corruptOne && d == 1 && s == 2) {
					new RandomAccessFile(file, "rw").setLength(100);
				}
				if (d == 0) {
					// device 0's clock was set: its header's RTC difference (bytes 252-255 LE) is 1000 s in ticks
					try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
						// RandomAccessFile.writeInt writes big-endian, so the value is
						// byte-reversed first; 32768 * 1000 = 32,768,000 fits in an int.
						f.seek(252);
						f.writeInt(Integer.reverseBytes(32768 * 1000));
					}
				}
				LogRecord r = new LogRecord();
				// The number at the end of the trial name is the name of the database file opened
				// at the end of importSessions.
				r.trialName = "Walk_1797498000";
				r.sessionName = "Walk";
				r.importSessionId = s;
				r.sessionId = s;
				r.folderId = name + "-00" + s;
				r.configTime = s;
				r.macId = MACS[d];
				r.deviceId = name;
				r.deviceName = name;
				r.originalPath = file.getPath();
				r.fileName = "000";
				records.add(r);
			}
		}
		ImportManager manager = new ImportManager(new DatabaseManager());
		// The callback is passed before startImport, so messages from the start of the import are
		// collected.
		manager.passCallback(new MessageCallback() {
			public void sendMessage(CallbackMessage2 message) {
				sent.add(message);
			}

			public void sendEvent(int event, Object payload) {
				sent.add(new CallbackMessage2(event, payload));
			}
		});
		manager.startImport(ImportManager.groupByTrial(records), false);
		// The import runs on its own thread, found by name; each join waits at most 20 s.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Import thread")) {
				t.join(20000);
			}
		}
		return DriverManager.getConnection("jdbc:sqlite:" + new File(AppConfig.databaseDir, "1797498000.db"));
	}

	/** The devices log different numbers of samples, so each file's row range is its own. */
	private static int samples(int device) {
		// Device 0 logs 30 samples and device 1 logs 20.
		return 30 - 10 * device;
	}

	private static int count(Connection db, String query) throws Exception {
		try (ResultSet r = db.createStatement().executeQuery(query)) {
			// Reads column 1 of the current row, so every query passed here must return a single
			// value.
			return r.getInt(1);
		}
	}

	@Test
	public void importsTwoDevicesTwoSessions() throws Exception {
		Connection handler = importSessions(false);
		// Four files come from 2 devices × 2 sessions, with one File_System row and one
		// ActivitySummary row each.
		assertEquals(4, count(handler, "SELECT COUNT(*) FROM File_System"));
		assertEquals(4, count(handler, "SELECT COUNT(*) FROM ActivitySummary"));
		long end = System.currentTimeMillis() + 10000;
		// The 301 may arrive after the rows are written, so the test polls up to 10 s for it to be
		// the last message.
		while (System.currentTimeMillis() < end && (sent.isEmpty() || sent.get(sent.size() - 1).msgId != 301)) {
			Thread.sleep(20);
		}
		assertEquals(301, sent.get(sent.size() - 1).msgId);
		assertTrue(((TransferProgress) sent.get(sent.size() - 1).payload).isParsingComplete());
		assertEquals(2, count(handler, "SELECT COUNT(DISTINCT Id_Session) FROM Sessions_SD_Info"));
		for (int d = 0; d < 2; d++) {
			// One table per device holds both sessions: 60 rows for device 0 and 40 for device 1.
			assertEquals(2 * samples(d), count(handler, "SELECT COUNT(*) FROM Uncalibrated_SD_" + MACS[d]));
			for (int s = 1; s <= 2; s++) {
				int[][] rows = SdLogFiles.samples(samples(d), d, s);
				String file = " FROM File_System WHERE Mac_Address = '" + MACS[d] + "' AND Id_Session = " + s;
				int first = count(handler, "SELECT Id_Data_Start" + file);
				// The range is inclusive: if device 1's session starts at Id 21, its 20 samples
				// end at Id 40.
				assertEquals(first + samples(d) - 1, count(handler, "SELECT Id_Data_End" + file));
				// Id first + 7 is the eighth sample. Its columns 0 and 4 from the generated rows
				// must appear as Accel_LN_X and the GSR column.
				assertEquals(rows[7][0], count(handler, "SELECT Accel_LN_X FROM Uncalibrated_SD_" + MACS[d] + " WHERE Id = " + (first + 7)));
				assertEquals(rows[7][4], count(handler, "SELECT F5437a_Int_A1_GSR FROM Uncalibrated_SD_" + MACS[d] + " WHERE Id = " + (first + 7)));
			}
		}
		// Manage Data's trial reading: device 0's session starts at its first sample's real time (timestamp 0 plus 1000 s)
		com.elvazo.session.Session2 session = (com.elvazo.session.Session2) ((com.elvazo.session.Trial) new DatabaseManager().getTrials().get("1797498000"))
				.getMapForSource(com.elvazo.session.ConnectionType.SD).get(1);
		com.elvazo.session.Recording r = (com.elvazo.session.Recording) session.recordings.get("Dev0_SD");
		// 1000 s appears here as 1,000,000, so startTime is in milliseconds.
		assertEquals(1000000.0, r.startTime, 1e-6);
		assertTrue(r.endTime > r.startTime && r.fileSize > 0);
	}

	@Test
	public void corruptFileRollsBackTheImport() throws Exception {
		Connection handler = importSessions(true);
		// A single bad file leaves no rows, not even for device 0, whose files were whole.
		assertEquals(0, count(handler, "SELECT COUNT(*) FROM File_System"));
		assertEquals(0, count(handler, "SELECT COUNT(*) FROM Uncalibrated_SD_" + MACS[0]));
		// Counts regular files anywhere under the base folder; directories may remain.
		assertEquals(0, java.nio.file.Files.walk(new File(ButtonMouseListeners.baseDir).toPath()).filter(java.nio.file.Files::isRegularFile).count());
	}
}
