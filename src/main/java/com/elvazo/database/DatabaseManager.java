package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.managers.registry.DeviceRegistry;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Opens the trial databases of the workspace. (Only the member the import uses so far.)
 */
public class DatabaseManager {

	private static DatabaseManager instance;

	/** The program's one manager of the workspace's trial databases. */
	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	/** The trial being recorded, with its handler and name; null while no trial is open. */
	private static SingleTrialShimmerBTDatabase trialDatabase;
	private static DatabaseHandler trialHandler;
	private static String openTrialName;
	private static boolean recording;
	private static boolean recordedData;
	/** The sessions of the open trial whose respondents are stored. */
	private static final List<Integer> respondentIds = new ArrayList<Integer>();

	/** Opens the trial's database for recording the devices into. */
	public synchronized SingleTrialShimmerBTDatabase openTrial(String trialName, List devices) {
		closeDatabase(false);
		trialHandler = newDatabaseHandler(trialName);
		trialDatabase = new SingleTrialShimmerBTDatabase(trialHandler, trialName, trialName, devices, new LinkedHashMap(), new ArrayList());
		openTrialName = trialName;
		return trialDatabase;
	}

	public static boolean isTrialDatabaseLoaded() {
		return trialDatabase != null;
	}

	public static boolean isRecording() {
		return recording;
	}

	public static boolean hasRecordedData() {
		return recordedData;
	}

	/** Starts inserting the devices' data into the open trial. */
	public synchronized void startRecording() {
		if (trialDatabase != null && !recording) {
			trialDatabase.startInsertion();
			recording = true;
			recordedData = true;
		}
	}

	/** The open trial's database when it is the named one, else null. */
	public SingleTrialShimmerBTDatabase getTrialDatabase(String trialName) {
		return trialName != null && trialName.equals(openTrialName) ? trialDatabase : null;
	}

	public boolean isTrialEmpty(String trialName) {
		return trialName == null || !trialName.equals(openTrialName) || !recordedData;
	}

	/** Closes the open trial, flushing what is recorded; with discard its database file is deleted. */
	public synchronized void closeDatabase(boolean discard) {
		if (trialDatabase != null) {
			trialDatabase.stopInsertion();
			trialDatabase.finishInsertion();
			if (discard) {
				new File(AppConfig.databaseDir, openTrialName + ".db").delete();
			}
		}
		trialDatabase = null;
		trialHandler = null;
		openTrialName = null;
		recording = false;
		recordedData = false;
		respondentIds.clear();
	}

	/** Closes the trial, keeping its data, when it is the open one. */
	public void closeTrial(String trialName) {
		if (trialName != null && trialName.equals(openTrialName)) {
			closeDatabase(false);
		}
	}

	public List<Integer> getRespondentIds() {
		return new ArrayList<Integer>(respondentIds);
	}

	/** Stores each device's respondent (device address to respondent id) for the session of the open trial. */
	public synchronized void addRespondents(LinkedHashMap respondents, int session) throws SQLiteException {
		if (trialHandler == null) {
			return;
		}
		for (Object address : respondents.keySet()) {
			trialHandler.insertUserDeviceSession(String.valueOf(respondents.get(address)), (String) address, session);
		}
		if (!respondents.isEmpty() && !respondentIds.contains(session)) {
			respondentIds.add(session);
		}
	}

	/** The known devices (by address, in the registry) that recorded into the trial, or those of the filter. */
	public List<ShimmerDevice> getDevicesForTrial(String trialName, int session, ConnectionType source, List<String> addresses) {
		List<ShimmerDevice> devices = new ArrayList<ShimmerDevice>();
		try {
			List recorded = addresses != null ? addresses : newDatabaseHandler(trialName).getShimmerMacAddresses();
			for (Object address : recorded) {
				ShimmerDevice device = DeviceRegistry.getDevice((String) address);
				if (device == null) {
					device = DeviceRegistry.findDevice((String) address);
				}
				if (device != null) {
					devices.add(device);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return devices;
	}

	/** A handler of the trial database with this file name in the workspace's database folder. */
	public DatabaseHandler newDatabaseHandler(String databaseName) {
		return new DatabaseHandler(databaseName, AppConfig.databaseDir);
	}

	/** The folder that holds the trial database of this name, or null when there is none. */
	public String getDbPath(String databaseName) {
		return new File(AppConfig.databaseDir, databaseName + ".db").exists() ? AppConfig.databaseDir : null;
	}

	/**
	 * The trials of the workspace's trial databases by database name, each with its SD sessions
	 * (Session2 by number). A trial is named after its database; files that are no trial database
	 * are left out.
	 */
	public TreeMap getSessions() {
		TreeMap trials = new TreeMap();
		File[] files = new File(AppConfig.databaseDir).listFiles((dir, name) -> name.endsWith(".db"));
		for (File file : files == null ? new File[0] : files) {
			String key = file.getName().substring(0, file.getName().length() - 3);
			DatabaseHandler handler = newDatabaseHandler(key);
			try {
				handler.openConnection();
				Trial trial = new Trial(key, key, 0);
				for (Object id : handler.getSessionIds(ConnectionType.SD)) {
					trial.getMapForSource(ConnectionType.SD).put(id, new Session2((Integer) id));
				}
				trials.put(key, trial);
			} catch (Exception e) {
				// not a trial database
			} finally {
				try {
					handler.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return trials;
	}
}
