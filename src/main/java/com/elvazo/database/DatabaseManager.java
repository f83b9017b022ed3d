package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.managers.registry.DeviceRegistry;
import com.elvazo.managers.video.IterationVideoDevice;
import com.elvazo.session.CalibrationRecord;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Device;
import com.elvazo.session.DeviceInfo;
import com.elvazo.session.EventMarker;
import com.elvazo.session.ProcessedChannel;
import com.elvazo.session.Recording;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;


/**
 * Opens the trial databases of the workspace: each "name.db" in AppConfig.databaseDir is one trial,
 * keyed by that name (its folder name). The trials are read once and kept until refreshTrials, a
 * trial's close or a change of the folder.
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private static final DebugLogger logger = new DebugLogger("DatabaseManager", false);

	private TreeMap trials;
	/** The folder the trials were read from. */
	private String trialsFolder;
	/** Trial key -> the App_Code of the program that wrote it. */
	private final TreeMap appCodes = new TreeMap();
	private StudyDatabaseHandler studyHandler;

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

	/**
	 * Opens the next streaming session of the trial (a GQ trial, made first when it is new) for
	 * recording the devices into; the session writes from now on.
	 */
	public synchronized SingleTrialShimmerBTDatabase openTrial(String trialName, List devices) {
		closeDatabase(false);
		trialHandler = newDatabaseHandler(trialName);
		if (!databaseExists(trialName)) {
			new SingleTrialShimmerBTDatabase(trialHandler, trialName, trialName, new LinkedHashMap(), new ArrayList());
		}
		trialDatabase = new SingleTrialShimmerBTDatabase(trialHandler, trialName, trialName, false, new ArrayList());
		trialDatabase.startInsertion();
		for (Object device : devices) {
			trialDatabase.addDevice((ShimmerDevice) device);
			// A device that adding gave no buffer (not Shimmer hardware, a webcam) joins the session as a source.
			if (!trialDatabase.dataMap.containsKey(((ShimmerDevice) device).getDeviceName())) {
				trialDatabase.startRecording((ShimmerDevice) device);
			}
		}
		openTrialName = trialName;
		return trialDatabase;
	}

	/** The id of the open trial's session that records, -1 while no trial is open. */
	public static int getSessionId() {
		return trialDatabase == null ? -1 : trialDatabase.sessionId;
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
			if (trialDatabase.isInsertionStopped()) {
				trialDatabase.startInsertion();
			}
			recording = true;
		}
	}

	/** Hands a streamed packet to the open trial while it records. */
	public static synchronized void bufferPacket(DataPacket packet) {
		SingleTrialShimmerBTDatabase trial = trialDatabase;
		if (recording && trial != null && trial.bufferPacket(packet)) {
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
			// The recorded rows are written before the trial closes.
			trialDatabase.joinInsertionThread();
			if (discard) {
				new File(AppConfig.databaseDir, openTrialName + ".db").delete();
			}
		}
		trialDatabase = null;
		trialHandler = null;
		openTrialName = null;
		// The workspace's trials are read again when next asked for (a trial was added or deleted)
		trials = null;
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

	/**
	 * The devices that recorded into the session of the trial (or those of the filter), by their
	 * table names: a known device (in the registry) as it is, the others as read back from the
	 * trial, a webcam as the video device that plays its recording.
	 */
	public List<ShimmerDevice> getDevicesForTrial(String trialName, int session, ConnectionType source, List<String> addresses) {
		List<ShimmerDevice> devices = new ArrayList<ShimmerDevice>();
		DatabaseHandler h = newDatabaseHandler(trialName);
		try {
			h.open();
			List recorded = addresses != null ? addresses : h.getMacAddressesForSession(session, source);
			for (Object name : new java.util.LinkedHashSet(recorded)) {
				ShimmerDevice device = DeviceRegistry.findDevice((String) name);
				if (device == null && ((String) name).contains("webcam")) {
					IterationVideoDevice video = new IterationVideoDevice();
					video.setUniqueId((String) name);
					// Its video is named by the webcam's name, which the trial keeps beside its table's
					String shown = h.getShimmerNameByMac((String) name);
					video.setDeviceName("Playback_" + (shown != null ? shown : name));
					device = video;
				} else if (device == null) {
					// The GQ editions play back GQ devices; the others, Bluetooth devices.
					device = AppConfig.isGqOrNeuroLynQ() ? new com.elvazo.driver.exg.ExgSensorDevice() : DeviceRegistry.newRadioDevice();
					device.macAddress = (String) name;
					device.deviceName = (String) name;
				}
				devices.add(device);
			}
			h.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return devices;
	}

	/** A handler of the trial database with this file name in the workspace's database folder. */
	public DatabaseHandler newDatabaseHandler(String databaseName) {
		return new DatabaseHandler(databaseName, AppConfig.databaseDir);
	}

	/** The folder holding the trial's database and videos. */
	public String getTrialFolderPath(String trialName) {
		return AppConfig.databaseDir;
	}

	/** All trials of the workspace by key (Trial). */
	public synchronized TreeMap getTrials() {
		if (trials == null || !AppConfig.databaseDir.equals(trialsFolder)) refreshTrials();
		return trials;
	}

	/** The trials written by the GQ editions. */
	public synchronized TreeMap getGqTrials() {
		TreeMap gq = new TreeMap();
		for (Object key : getTrials().keySet()) {
			Integer code = (Integer) appCodes.get(key);
			if (code != null && (code.intValue() == AppEdition.ConsensysGQ.getId() || code.intValue() == AppEdition.NeuroLynQ.getId())) {
				gq.put(key, trials.get(key));
			}
		}
		return gq;
	}

	public synchronized int getDatabaseCount() {
		return getTrials().size();
	}

	/** Reads every trial database of the workspace again. */
	public synchronized void refreshTrials() {
		trials = new TreeMap();
		trialsFolder = AppConfig.databaseDir;
		appCodes.clear();
		File[] files = new File(AppConfig.databaseDir).listFiles();
		if (files == null) return;
		for (File f : files) {
			String name = f.getName();
			if (!f.isFile() || !name.endsWith(".db")) continue;
			String key = name.substring(0, name.length() - 3);
			try {
				trials.put(key, loadTrial(key));
			} catch (Exception e) {
				// A file that is not a trial database (or a damaged one) is left out.
				logger.log((Object) ("Not a trial database: " + name + " " + e));
			}
		}
	}

	/** Reads this trial again; the map of all trials is returned. */
	public synchronized TreeMap getTrialMap(String trialName) {
		try {
			getTrials().put(trialName, loadTrial(trialName));
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return trials;
	}

	public boolean databaseExists(String trialName) {
		return new File(getTrialFolderPath(trialName), trialName + ".db").exists();
	}

	/** Drops a trial whose file is gone. */
	public synchronized void removeDatabase(String trialName) {
		if (trials != null) trials.remove(trialName);
		appCodes.remove(trialName);
	}

	/** Saves the description of session sessionId (0: the trial) of the source's table. */
	public void updateDescription(String trialName, int sessionId, String description, ConnectionType source) {
		DatabaseHandler h = new DatabaseHandler(trialName, getTrialFolderPath(trialName));
		try {
			h.openConnection();
			if (source == ConnectionType.PC_BT) {
				h.createDescriptionsBtTable();
				h.insertDescriptionBt(sessionId, description);
			} else {
				h.createDescriptionsSdTable();
				h.insertDescriptionSd(sessionId, description);
			}
			h.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/** The study database, which links trials to the studies of the analytics. */
	public synchronized StudyDatabaseHandler getStudyHandler() throws SQLiteException {
		if (studyHandler == null) {
			new File(AppConfig.analyticsDatabaseDir).mkdirs();
			studyHandler = new StudyDatabaseHandler("study", AppConfig.analyticsDatabaseDir);
			studyHandler.open();
		}
		return studyHandler;
	}

	/**
	 * The event markers whose data rows are not tagged yet: trial key -> source -> session id ->
	 * EventMarker list. Trials with none are left out.
	 */
	public synchronized LinkedHashMap getPendingEventMarkers() {
		LinkedHashMap pending = new LinkedHashMap();
		for (Object k : getTrials().keySet()) {
			String key = (String) k;
			Trial trial = (Trial) trials.get(key);
			DatabaseHandler h = new DatabaseHandler(key, getTrialFolderPath(key));
			try {
				h.openConnection();
				LinkedHashMap bySource = new LinkedHashMap();
				for (Object s : trial.eventsBySource.keySet()) {
					ConnectionType source = (ConnectionType) s;
					LinkedHashMap bySession = new LinkedHashMap();
					LinkedHashMap markers = (LinkedHashMap) trial.eventsBySource.get(source);
					for (Object id : markers.keySet()) {
						List untagged = new ArrayList();
						for (Object m : (List) markers.get(id)) {
							if (!isTagged(h, (Session2) trial.getMapForSource(source).get(id), source, ((EventMarker) m).getId())) untagged.add(m);
						}
						if (!untagged.isEmpty()) bySession.put(id, untagged);
					}
					if (!bySession.isEmpty()) bySource.put(source, bySession);
				}
				h.close();
				if (!bySource.isEmpty()) pending.put(key, bySource);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return pending;
	}

	/** True when a device of the session has a row tagged with the event. */
	private static boolean isTagged(DatabaseHandler h, Session2 session, ConnectionType source, long code) throws SQLiteException {
		if (session == null) return false;
		for (Object d : session.devices.values()) {
			String mac = ((DeviceInfo) d).deviceId;
			if (!h.getDataRowsForDevice(mac, source, CalibrationType.CAL).contains("Event")) continue;
			List ranges = h.getIterationRanges(mac, session.number, source);
			List starts = (List) ranges.get(0);
			List ends = (List) ranges.get(1);
			for (int i = 0; i < starts.size(); i++) {
				if (h.countRowsWithEvent(mac, (Integer) starts.get(i), (Integer) ends.get(i), source, code) > 0) return true;
			}
		}
		return false;
	}

	/** The device's first and last data row ids in the session (a study respondent's range) and its sampling rate. */
	private static void readRowsAndRate(DatabaseHandler h, DeviceInfo device, int sessionId) {
		try {
			List ranges = h.getIterationRanges(device.macAddress, sessionId, device.connectionType);
			if (!((List) ranges.get(0)).isEmpty()) {
				device.startTime = ((Integer) java.util.Collections.min((List) ranges.get(0))).longValue();
				device.endTime = ((Integer) java.util.Collections.max((List) ranges.get(1))).longValue();
			}
			if (h.tableExists(h.getConfigTableName(device.macAddress))) {
				device.samplingRate = h.getSampleRate(device.macAddress, sessionId, device.connectionType);
			}
		} catch (Exception e) {
			// A device without its system rows or configuration keeps 0 (unknown).
			logger.log((Object) ("Rows or rate missing for " + device.deviceName + ": " + e));
		}
	}

	/** A device's recording in a session: its time range, size, real-time clock and sync state. */
	private static Recording recording(DatabaseHandler h, String mac, String key, String deviceName, int sessionId, ConnectionType source, boolean synchronised) {
		Recording r = new Recording();
		r.key = key;
		r.value = deviceName;
		try {
			r.hasRtc = source == ConnectionType.PC_BT || h.hasRtcDifference(mac, sessionId);
			r.startTime = h.getSessionStartTime(mac, sessionId, source, r.hasRtc && source == ConnectionType.SD);
			// an SD log's duration is the span of its timestamps (File_System's Duration counts samples)
			r.endTime = r.startTime + (source == ConnectionType.SD ? h.getTimeSpan(mac, sessionId, source) : h.getTotalDuration(mac, sessionId, source));
			r.syncEnabled = synchronised;
			if (synchronised) {
				r.deviceSynced = source == ConnectionType.PC_BT || h.hasClockSync(mac, sessionId);
				r.syncLevel = r.deviceSynced ? 2 : 0;
				r.synced = r.deviceSynced;
			}
			r.fileSize = source == ConnectionType.SD ? h.getTotalSize(mac, sessionId) : h.getBtDataSize(mac, sessionId);
		} catch (Exception e) {
			// A device without its configuration or timestamp columns keeps the defaults (unknown).
			logger.log((Object) ("Recording details missing for " + deviceName + ": " + e));
		}
		return r;
	}

	/** Reads a trial: its sessions per source, their devices, channels, descriptions and event markers. */
	Trial loadTrial(String key) throws SQLiteException {
		DatabaseHandler h = new DatabaseHandler(key, getTrialFolderPath(key));
		h.openConnection();
		try {
			String name = h.getTrialName();
			Trial trial = new Trial(name == null ? key : name, key, 0);
			appCodes.put(key, Integer.valueOf(h.hasDatabaseInfo() && h.hasDeviceColumn("App_Code") ? h.getAppCode() : AppEdition.Consensys.getId()));
			LinkedHashMap definitions = h.tableExists("Events") ? h.getEvents() : new LinkedHashMap();
			trial.devicesById = definitions;
			TreeMap sdDescriptions = h.tableExists("Descriptions_SD") ? h.getSdDescriptions() : new TreeMap();
			TreeMap btDescriptions = h.tableExists("Descriptions_BT") ? h.getBtDescriptions() : new TreeMap();
			if (sdDescriptions.containsKey(0)) trial.description = (String) sdDescriptions.get(0);
			trial.sdSessionIds.add(0);
			trial.pcSessionIds.add(0);
			double size = 0;
			boolean synchronised = h.isTrialSynchronized();
			for (ConnectionType source : ConnectionType.values()) {
				String systemTable = source == ConnectionType.SD ? "File_System" : "Bluetooth_System";
				if (!h.tableExists(systemTable)) continue;
				TreeMap descriptions = source == ConnectionType.SD ? sdDescriptions : btDescriptions;
				LinkedHashMap markersBySession = new LinkedHashMap();
				for (Object id : h.getSessionIds(source)) {
					int sessionId = ((Integer) id).intValue();
					Session2 session = new Session2(sessionId);
					if (descriptions.containsKey(sessionId)) session.description = (String) descriptions.get(sessionId);
					List macs = new ArrayList();
					for (Object m : h.getMacAddressesForSession(sessionId, source)) {
						String mac = (String) m;
						if (macs.contains(mac)) continue;
						macs.add(mac);
						String deviceName = h.getShimmerNameByMac(mac);
						if (deviceName == null) deviceName = mac;
						if (mac.startsWith("Aggregator_")) {
							session.processedChannels.put(mac, new ProcessedChannel(mac));
						}
						DeviceInfo device = new DeviceInfo(key, sessionId, mac, deviceName, source, trial.name, h.getUserIdByMac(mac, sessionId));
						readRowsAndRate(h, device, sessionId);
						List columns = h.getDataRowsForDevice(mac, source, CalibrationType.CAL);
						// the row id and the time columns are no channels
						DatabaseHandler.removeExcludedColumns(columns, sessionId);
						for (String column : (List<String>) columns) {
							device.getChannels().add(new ChannelInfo(column, column));
						}
						double bytes = source == ConnectionType.SD ? h.getTotalSize(mac, sessionId) : h.getBtDataSize(mac, sessionId);
						size += bytes;
						device.estimatedSize = DebugLogger.formatSize(bytes);
						session.devices.put(deviceName + source.getKeySuffix(), device);
						session.recordings.put(deviceName + source.getKeySuffix(), recording(h, mac, deviceName + source.getKeySuffix(), deviceName, sessionId, source, synchronised));
					}
					if (h.tableExists("Events_Per_Session")) {
						List markers = new ArrayList();
						for (Iterator it = h.getSessionEvents(sessionId, source).iterator(); it.hasNext();) {
							CalibrationRecord r = (CalibrationRecord) it.next();
							Device definition = (Device) definitions.get(Long.valueOf(r.getCode()));
							markers.add(new EventMarker(sessionId, r.getCode(), definition == null ? "" : definition.getName(),
									definition == null ? "" : definition.getDescription(), definition == null || definition.getSelected() == 1,
									r.getStartTime(), r.getEndTime()));
						}
						if (!markers.isEmpty()) markersBySession.put(Integer.valueOf(sessionId), markers);
					}
					session.updateRange(0);
					session.updateTotalSize();
					session.updateRtcState();
					session.updateSyncState();
					session.updateFlags();
					trial.getMapForSource(source).put(Integer.valueOf(sessionId), session);
					(source == ConnectionType.SD ? trial.sdSessionIds : trial.pcSessionIds).add(Integer.valueOf(sessionId));
				}
				if (!markersBySession.isEmpty()) trial.eventsBySource.put(source, markersBySession);
			}
			trial.setTotalSize(size);
			trial.updateTotals();
			return trial;
		} finally {
			h.close();
		}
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
