package com.elvazo.managers.dataImportManager;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.DeviceSession;
import com.elvazo.consensys.common.FileGroup;
import com.elvazo.consensys.common.FileRecord;
import com.elvazo.consensys.common.ImportFolder;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.LogRecord;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.progress.DeviceEntry;
import com.elvazo.progress.FileEntry;
import com.elvazo.progress.ItemStatus;
import com.elvazo.progress.ProgressBase;
import com.elvazo.progress.SessionProgress;
import com.elvazo.progress.TransferProgress;

import lombok.SneakyThrows;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public final class ImportManager extends ShimmerDriver
{
	// ==================== Configuration ====================

	public static boolean dbSyncEnabled = false;
	/**
	 * These flags are static, so they are shared by every ImportManager in the process.
	 */
	public static boolean syncPending = false;
	public static boolean parseInProgress = false;
	public static boolean importCancelled = false;

	public static NamingScheme namingScheme = NamingScheme.SINGLE_CSV_TRIALNAME_CONFIGTIME_MACID;

	/** Directory separator used in file paths, derived from application configuration */
	private static final String separator = AppConfig.fileSeparator;

	/** Regular expression for splitting file paths by the application's path separator */
	final static String pathSplitRegex = AppConfig.pathSeparator;
	/** Directory in which the import log files are placed, derived from application configuration */
	String importDirectory = AppConfig.databaseDir;
	/** Database manager instance used for all database operations during import */
	private DatabaseManager databaseManager;
	/** Session grouper responsible for organizing imported records into sessions */
	private SessionGrouper trialFilter = new SessionGrouper(databaseManager);
	String dbSessionPath;
	int progressCount = 0;
	int errorCount = 0;
	String parseLogPath;
	String syncLogPath;
	String importLogPath;
	long startTime;
	/**
	 * The pattern "0.0" always keeps one decimal, so 12.34 gives "12.3" and 3 gives "3.0".
	 * DecimalFormat is not synchronized, so concurrent use of this shared instance needs external
	 * locking.
	 */
	public final static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");

	private boolean skipDelete;
	/**
	 * The shape is trial -> import session ID -> folder ID -> configuration time -> LogRecord, as
	 * produced by groupByTrial.
	 */
	private static TreeMap trialDetails;
	/**
	 * This holds the LogRecords of folders reported as parsed. Error callbacks remove them again
	 * by import session ID or by copied path.
	 */
	public List parsedFiles = new ArrayList();
	private TreeMap tempParsedSessions = new TreeMap();

	TreeMap parsedTrials = new TreeMap();
	TreeMap parsedSessions = new TreeMap();
	/**
	 * parsedFolders holds trial -> session ID -> device ID -> list of import session IDs.
	 */
	TreeMap parsedFolders = new TreeMap();

	/** Manager for tracking overall transfer and import progress across multiple files **/
	TransferProgress sessionManager;
	TreeMap sessionIdMap;
	/** Collection of copied files reported by the import task **/
	public List copiedFiles = new ArrayList();
	/** Flag indicating whether database synchronization is currently in progress. */
	private boolean syncInProgress = false;

	/** Logger instance for this class with detailed logging enabled **/
	static DebugLogger log = new DebugLogger("ImportManager", Boolean.TRUE);

	// ==================== Constructor and Initialization ====================

	public ImportManager(DatabaseManager databaseManager)
	{
		this.databaseManager = databaseManager;
		importDirectory = AppConfig.databaseDir;
	}

	/**
	 * The identifier is a database file name. Callers close the returned handler themselves.
	 */
	DatabaseHandler openHandler(String identifier)
	{
		return databaseManager.newDatabaseHandler(identifier);
	}

	// ==================== Main Import Entry Points ====================

	/**
	 * Groups FileRecords into DeviceSessions.
	 * 
	 * @return A List of DeviceSession objects, where each session is a group of FileRecords
	 */
	public final List filterFiles(List listOfFileRecords)
	{
		return trialFilter.groupRecordsIntoSessions(listOfFileRecords);
	}

	/**
	 * The main entry point of the read/copy process.
	 * Collects the session and folder lengths of every trial, prepares the log file paths and then spawns a background thread
	 * that performs the actual file copying and database synchronization operations.
	 *
	 * @param trialDetails Map keyed by trial name, containing sessions,
	 *                      folders and file records to import
	 * @param skipDelete If true, the copied files of a failed session are not deleted
	 *
	 * @throws Exception if the import thread cannot be started
	 * 
	 * <p><bold>Related methods:</bold><br>
	 * -> {@link #filterFiles(List)}<br>
	 * -> {@link #matchFiles(List, List)}<br>
	 * -> {@link #groupByTrial(List)}<br>
	 */
	@SneakyThrows
	public final void startImport(TreeMap trialDetails, boolean skipDelete)
	{
		this.skipDelete = skipDelete;
		// This is a static field, so it is shared by all instances. Callbacks and the cleanup
		// methods read whatever map the latest startImport stored.
		ImportManager.trialDetails = trialDetails;
		// The per-import results are cleared here. copiedFiles is not cleared, so it keeps entries
		// from earlier imports.
		parsedFiles.clear();
		parsedFolders.clear();
		parsedTrials.clear();
		parsedSessions.clear();

		// This is declared outside all loops, so its value carries over between folders, sessions
		// and trials. It is only updated when a folder holds at least one record.
		double tempSessionLength=0;
		// Collect per trial and session the length of each folder, keyed by MAC ID
		for (Iterator trialIt = trialDetails.keySet().iterator(); trialIt.hasNext();) {
			String currentTrialKey = (String) trialIt.next();
			TreeMap sessionsOfTrial = (TreeMap) trialDetails.get(currentTrialKey);
			
			TreeMap sessionIdsTimeMap = new TreeMap();
			TreeMap sessionIdsMacsMap = new TreeMap();
			 
			for (Iterator sessionIt = sessionsOfTrial.keySet().iterator(); sessionIt.hasNext();) {
				Integer currentSessionId = (Integer) sessionIt.next();
				// The session length defaults to 1. It becomes the duration of a folder whose
				// first record has device role 1. With several such folders, the last one in
				// folder key order wins.
				double tempTrialLength= 1;
				
				TreeMap foldersOfSession = (TreeMap) sessionsOfTrial.get(currentSessionId);
				TreeMap folderMap = new TreeMap();
				for (Iterator folerIt = foldersOfSession.keySet().iterator(); folerIt.hasNext();) {
					String currentFolderRefKey = (String) folerIt.next();
					TreeMap folderMap2 = (TreeMap) foldersOfSession.get(currentFolderRefKey);
					Iterator<LogRecord> iterator = folderMap2.values().iterator();
					Object key=null;
					if(iterator.hasNext()){
						// Only the first record of the folder counts. The inner map is keyed by
						// configuration time, so this is the record with the lowest configuration
						// time.
						LogRecord next = iterator.next();
						 // For example, "AA:BB:CC:DD:EE:FF" becomes the key "AABBCCDDEEFF".
						 key = next.macId.replace(":","");// MAC ID without colons
						 tempSessionLength = next.duration;
						 
						 if(next.deviceRole==1){
							 tempTrialLength=tempSessionLength;
						 }
					}
					folderMap.put(key,tempSessionLength);
				}
				sessionIdsTimeMap.put(currentSessionId,tempTrialLength);
				sessionIdsMacsMap.put(currentSessionId,folderMap);
			}
			// parsedTrials holds trial -> session ID -> session length. parsedSessions holds trial
			// -> session ID -> MAC ID -> folder duration.
			parsedTrials.put(currentTrialKey, sessionIdsTimeMap);
			parsedSessions.put(currentTrialKey, sessionIdsMacsMap);
		}
		
		// Reset db session path
		dbSessionPath = null;
		// Save the start time of the operation
		startTime = System.currentTimeMillis();
		log.logInfo((Object)("start at " + startTime));
		Date resultdate = new Date(startTime);
		//Creates the formatter and parser with the
		//desired format
		SimpleDateFormat sdf= new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		String format = sdf.format(resultdate);
		// Colons are not allowed in Windows file names, so a time such as "12:30:05" becomes
		// "12-30-05" in the log file names.
		format = format.replace(":","-");
		parseLogPath = importDirectory + separator + "DB Parse " + format + ".txt";
		syncLogPath = importDirectory + separator + "DB Sync " + format + ".txt";
		importLogPath = importDirectory + separator + "Import " + format + ".txt";		
		try
		{
			Thread t;
			// The import runs on its own thread. This method returns as soon as the thread is
			// started and does not wait for the import to finish.
			t = new Thread(new ImportTask(this, trialDetails),
					"Import thread");
			t.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// @SneakyThrows lets this checked Exception leave the method without a throws clause.
			// The original cause is only printed, not attached.
			throw new Exception();
		}
		// The thread will update the manager about important events
	}

	/** Processes messages from the import task via callback mechanism **/
	@Override
	@SuppressWarnings("unchecked")
	protected final void processMsgFromCallback(CallbackMessage2 callbackMSG)
	{
		CallbackMessage internalMSG;
		String fileName;
		int sessionId;

		// process the messages received from callback
		int operation = callbackMSG.msgId;

		// Messages sent back: 300 reports progress, 301 reports that the current stage has finished
		switch (operation)
		{
			// Parsing progress of a file that is part of a session
			case 130:
			{
				internalMSG = (CallbackMessage) callbackMSG.payload;
				fileName = internalMSG.path;
				sessionId = internalMSG.sessionNumber;

				// Identify the correct session by accessing the map
				ProgressBase session;
				SessionProgress sessionP;
				String[] split = fileName.split(pathSplitRegex);
				// The progress map key is the third path segment from the end, the trial folder,
				// joined to the session ID with a dot. A path ending in the segments Walk_db1, F01
				// and data.bin with session 5 gives "Walk_db1.5". A path with fewer than three
				// segments throws here.
				String sessionMapKey = split[split.length-3]+"."+sessionId;
				// Check if the session is in the map
				if (!sessionManager.items.containsKey(sessionMapKey)){
					log.logError((Object)("operationParsingUpdate but no entry in the map for: " + sessionMapKey));
					return;
				}

				session = (SessionProgress)sessionManager.items.get(sessionMapKey);
				sessionP = (SessionProgress) session;
				sessionP.status = ItemStatus.IMPORTING;
				long calculatedCurrentTime = System.currentTimeMillis();
				sessionP.updateImport(fileName, calculatedCurrentTime,(int) internalMSG.value);
				sessionManager.addStepWeighted(sessionMapKey, true);
				boolean syncFlag;

				if (syncInProgress){
					syncFlag = true;
				}

				else {
					syncFlag = false;
				}

				sendCallBackMsg(
						new CallbackMessage2(300,sessionManager.getSnapshot()));
				break;
			}

			// A file was parsed successfully
			case 131:
			{
				internalMSG = (CallbackMessage) callbackMSG.payload;
				this.addParsedFile(internalMSG);

				if (sessionManager.isParsingComplete())
					sendCallBackMsg(new CallbackMessage2(301,sessionManager.getSnapshot()));

				break;
			}
			
			// Synchronization progress
			case 109:
			{
				internalMSG = (CallbackMessage) callbackMSG.payload;
				String sessionIdStr=internalMSG.path;
				String macIdStr=(String)internalMSG.data;
				long calculatedCurrentTime;
				// Here the path already holds the "trial.session" key. The parse messages instead
				// build the key from a file path.
				String sessionMapKey = sessionIdStr;
				SessionProgress sessionS;
				if (!sessionManager.items.containsKey(sessionMapKey)){
					log.logError((Object)("operationSyncUpdate but no entry in the map for: " + sessionMapKey));
					return;
				}

				sessionS = (SessionProgress) sessionManager.items.get(sessionMapKey);
				
				calculatedCurrentTime = System.currentTimeMillis();
				sessionS.status = ItemStatus.SYNCHRONIZING;
				sessionS.updateSync(macIdStr, calculatedCurrentTime,(int) internalMSG.value);
				sessionManager.addStepWeighted(sessionMapKey, true);
				sendCallBackMsg(
						new CallbackMessage2(300,sessionManager.getSnapshot()));

				if (sessionManager.isSynchronizationComplete())
					sendCallBackMsg(new CallbackMessage2(301,sessionManager.getSnapshot()));

				break;
			}

			// Synchronization succeeded, nothing to do
			case 110:
			{
				break;
			}

			// Database write error: the imported session is removed again
			case 132:
			{
				internalMSG = (CallbackMessage) callbackMSG.payload;
				String sessionIdStr=internalMSG.path;
				String databaseFilePath = internalMSG.databasePath;
				sessionId = (int) internalMSG.value;
				
				String filePathWithoutLast="";
				// sessionIdStr has the form "trial.session". Joining every part except the last
				// recovers the trial name, so "Walk_db1.5" gives "Walk_db1", which is the key
				// deleteSessionFiles looks up in trialDetails.
				String[] split = sessionIdStr.split("\\.");
				for (int id = 0;id < split.length-1; id++){
					filePathWithoutLast += split[id];
				}
				// Cleanup runs before the map check. Files, database rows and parsedFiles entries
				// are removed even when no progress entry exists for the key.
				deleteSessionFiles(filePathWithoutLast,sessionId);
				removeSessionFromDb(databaseFilePath, sessionId);
				// The message value is the import session ID, which is what removeFilesForSession
				// matches on.
				removeFilesForSession(sessionId);
				deleteRecursively(ButtonMouseListeners.baseDir + separator + dbSessionPath);
				
				String sessionMapKey = sessionIdStr;
				SessionProgress sessionS;
				if (!sessionManager.items.containsKey(sessionMapKey)){
					log.logError((Object)("operationImportSQLiteError but no entry in the map for: " + sessionMapKey));
					return;
				}

				sessionS = (SessionProgress) sessionManager.items.get(sessionMapKey);
			
				sessionS.markImportFailed(internalMSG, "Database Error");

				sessionManager.addStepWeighted(sessionMapKey, false);
				sendCallBackMsg(
						new CallbackMessage2(300,sessionManager.getSnapshot()));

				if (sessionManager.isParsingComplete())
					sendCallBackMsg(new CallbackMessage2(301,sessionManager.getSnapshot()));
				
				break;
			}

			// IO error while importing a file
			case 133:
			{
				internalMSG = (CallbackMessage) callbackMSG.payload;
				String filePath = internalMSG.path;
				String databaseFileName = internalMSG.databasePath;
				sessionId = (int) internalMSG.value;
				String[] split = filePath.split(pathSplitRegex);
				String trialName = split[split.length-3];
				deleteSessionFiles(trialName,sessionId);
				removeSessionFromDb(databaseFileName, sessionId);
				// Only records whose copied path equals the failing file are dropped from
				// parsedFiles. The database error case drops the whole session instead.
				removeFilesForPath(filePath);
				deleteRecursively(ButtonMouseListeners.baseDir + separator + dbSessionPath);
				String sessionMapKey = trialName + "." + sessionId;
				ProgressBase session;
				SessionProgress sessionP;
				if (!sessionManager.items.containsKey(sessionMapKey)){
					log.logError((Object)("operationIOError but no entry in the map for: " + sessionMapKey));
					return;
				}

				session = (SessionProgress)sessionManager.items.get(sessionMapKey);
				sessionP = (SessionProgress) session;
				sessionP.markImportFailed(internalMSG, filePath);
				sessionManager.addStepWeighted(sessionMapKey, false);
				sendCallBackMsg(
						new CallbackMessage2(300,sessionManager.getSnapshot()));

				if (sessionManager.isParsingComplete())
					sendCallBackMsg(new CallbackMessage2(301,sessionManager.getSnapshot()));
				break;
			}

			// Synchronization database error
			case 134:
			{
				internalMSG = (CallbackMessage) callbackMSG.payload;
				String sessionIdStr=internalMSG.path;
				String macIdStr=(String)internalMSG.data;
				String databaseFilePath = internalMSG.databasePath;
				String oobjClusterStr[]=sessionIdStr.split("\\.");
				// The session ID is the part after the last dot of "trial.session". A non-numeric
				// tail throws NumberFormatException.
				sessionId = Integer.valueOf(oobjClusterStr[oobjClusterStr.length-1]);
			
				// The data string must hold a name and a numeric data format ID separated by a
				// dot: "AABBCC.2" gives name "AABBCC" and ID 2. Without a dot, the index 1 lookup
				// throws.
				String oobjClusterStrB[] = macIdStr.split("\\.");
				// The record is removed before the map check, so it goes even when the key is
				// unknown.
				removeParsedRecord(databaseFilePath, oobjClusterStrB[0], sessionId,Integer.valueOf(oobjClusterStrB[1]));
				 
				String sessionMapKey = sessionIdStr;
				SessionProgress sessionS;
				if (!sessionManager.items.containsKey(sessionMapKey)){
					log.logError((Object)("operationSyncSQLiteError but no entry in the map for: " + sessionMapKey));
					return;
				}

				sessionS = (SessionProgress) sessionManager.items.get(sessionMapKey);
			
				sessionS.markSyncFailed(internalMSG, macIdStr);

				sessionManager.addStepWeighted(sessionMapKey, false);
				sendCallBackMsg(
						new CallbackMessage2(300,sessionManager.getSnapshot()));

				if (sessionManager.isParsingComplete())
					sendCallBackMsg(new CallbackMessage2(301,sessionManager.getSnapshot()));
				
				break;
			}

			// Progress of parsing a file into another file
			case 137:
			{
				internalMSG = (CallbackMessage) callbackMSG.payload;
				fileName = internalMSG.path;
				sessionId = internalMSG.sessionNumber;

				// Identify the correct session by accessing the map
				ProgressBase session;
				SessionProgress sessionP;
				ProgressBase file;
				FileEntry fileP;
				String[] split = fileName.split(pathSplitRegex);
				String sessionMapKey = split[split.length-3]+"."+sessionId;
				// Unlike the other cases, a missing entry here makes the method log every key in
				// the map, which helps trace mismatched paths.
				session = (ProgressBase)sessionManager.items.get(sessionMapKey);
				// Check if the session is in the map
				if (session == null){
					log.logError((Object)("operationParsingToFileUpdate but no session entry in the map for key: " + sessionMapKey));
					log.logError((Object)("Map contains: " + sessionManager.items.keySet().size()));
					for (Object key : sessionManager.items.keySet()) {
						log.logError((Object)("\tMap contains: " + key));
					}
					return;
				}

				sessionP = (SessionProgress) session;
				long calculatedCurrentTime;
				file=(ProgressBase)sessionP.files.get(fileName);
				if (file != null){
					fileP = (FileEntry) file;
					calculatedCurrentTime = System.currentTimeMillis();
					fileP.update(calculatedCurrentTime, (int) internalMSG.value);
					log.logInfo((Object)("ProgressPerFile: " + oneDecimalFormat.format(fileP.getPercent()) + "%\tByteCounter: " + fileP.done + "\tByteEndVal: " + fileP.total + "\tRate: " + fileP.getRate()));
					// The comparison is exact: the file is marked SUCCESS only when getProgress()
					// reports exactly 100.
					if(fileP.getPercent() == 100) {
						fileP.status = ItemStatus.SUCCESS;
					}
				}
				else {
					log.logError((Object)("operationParsingToFileUpdate but no file entry in the map for path:  " + fileName));
					log.logError((Object)("Map contains: " + sessionP.files.keySet().size()));
					for (Object key : sessionP.files.keySet()) {
						log.logError((Object)("\t -> " + key));
					}
				}
				// finishImport runs even when the file entry was missing, so the session still
				// advances.
				sessionP.finishImport(fileName, true);
				sessionP.status = ItemStatus.IMPORTING;
				sessionManager.addStepWeighted(sessionMapKey, true);
				boolean syncFlag;

				if (syncInProgress){
					syncFlag = true;
				}

				else {
					syncFlag = false;
				}

				sendCallBackMsg(
						new CallbackMessage2(300,sessionManager.getSnapshot()));

				if (sessionManager.isParsingComplete()) {
					log.logInfo((Object)("PARSING IS DONE!! last file parsed: " + fileName));
					sendCallBackMsg(new CallbackMessage2(301,sessionManager.getSnapshot()));
				}

				break;
			}

			// The file transfer is done; the copied files are recorded
			case 138:{
				
					internalMSG = (CallbackMessage) callbackMSG.payload;
				 
					this.addParsedFile(internalMSG);
					
					CallbackMessage record = internalMSG;
					
					// The payload data must be a List of copied files. It is appended to
					// copiedFiles, which startImport does not clear.
					List trialList = (List)record.data;
					
					this.copiedFiles.addAll(trialList);

					break;
				}

			// IO error while parsing into a file
			case 139:
			{
				internalMSG = (CallbackMessage) callbackMSG.payload;
				String filePath = internalMSG.path;
				sessionId = (int) internalMSG.value;
				// An empty path is only logged. No session is marked failed and no progress
				// message is sent.
				if (!filePath.isEmpty()){
					String[] split = filePath.split(pathSplitRegex);//get trialTree folder
					String trialName=split[split.length-3];
					deleteSessionFiles(trialName,sessionId);
					// This error removes no database rows, only copied files and parsedFiles
					// entries.
					removeFilesForSession(sessionId);

					String sessionMapKey = trialName + "." + sessionId;
					ProgressBase session;
					SessionProgress sessionP;
					if (!sessionManager.items.containsKey(sessionMapKey)){
						log.logError((Object)("operationIOErrorParsingToAFile but no entry in the map for: " + sessionMapKey));
						return;
					}

					session = (SessionProgress)sessionManager.items.get(sessionMapKey);
					sessionP = (SessionProgress) session;
					sessionP.markImportFailed(internalMSG, filePath);
					sessionManager.addStepWeighted(sessionMapKey, false);
					sendCallBackMsg(
							new CallbackMessage2(300,sessionManager.getSnapshot()));

					if (sessionManager.isParsingComplete())
						sendCallBackMsg(new CallbackMessage2(301,sessionManager.getSnapshot()));
				}
				else {
					log.logError((Object)("operationIOErrorParsingToAFile -> Path is empty"));
				}

				break;
			}
		}
	}

	/**
	 * Marks the specified file as successfully parsed and adds the records of its folder to the collection of parsed files.
	 * Extracts folder ID, trial name and device ID from the file path and retrieves the folder details from the trialDetails structure.
	 *
	 * @param internalMSG Message containing file path and session ID information
	 */
	private void addParsedFile(CallbackMessage internalMSG) {
		String filePath = internalMSG.path;
		int sessionId = internalMSG.sessionNumber;
		int importSessionId = (int) internalMSG.value;

		// The path is read from the end: file, folder ID, trial name, one segment that is not
		// read, then device ID. A path with fewer than five segments throws
		// ArrayIndexOutOfBoundsException.
		String[] split = filePath.split(pathSplitRegex);
		String folderId = split[split.length-2];
		String trialName = split[split.length-3];
		String deviceId = split[split.length-5];
		split = trialName.split("_");
		String databaseFileName = split[split.length-1];
		TreeMap<Integer,TreeMap<String,TreeMap<Integer,LogRecord>>> localTrialDetails;
		TreeMap<String,TreeMap<Integer,LogRecord>> sessionDetails;
		TreeMap<Integer,LogRecord> folderDetails;
		// The lookups follow the shape built by groupByTrial: trial name, session ID, folder ID,
		// then configuration time. A missing level is only logged, and the session is still
		// recorded in parsedFolders below.
		localTrialDetails = (TreeMap) trialDetails.get(trialName);
		if (localTrialDetails != null){
			sessionDetails = localTrialDetails.get(sessionId);
			if (sessionDetails != null){
				folderDetails = sessionDetails.get(folderId);
				if (folderDetails != null){
					parsedFiles.addAll(folderDetails.values());
				}
				else {
					log.logError((Object)("addFileParsedSuccessfuly -> folderDetails is null"));
				}
			}
			else {
				log.logError((Object)("addFileParsedSuccessfuly -> sessionDetails is null"));
			}
		}
		else {
			log.logError((Object)("addFileParsedSuccessfuly -> trialDetails is null"));
		}

		addParsedSession(trialName,deviceId,sessionId,importSessionId);
	}

	/**
	 * Records the import session ID in the parsed folders tree,
	 * structured as trial name -> session ID -> device ID -> list of import session IDs.
	 */
	@SuppressWarnings("unchecked")
	private void addParsedSession(String trialName, String deviceId, int sessionId, int importSessionId) {
		TreeMap localParsedFolders;
		TreeMap trialTreeSessionId;
		List trialTreeMac;

		localParsedFolders = (TreeMap) parsedFolders.get(trialName);
		if (localParsedFolders == null){
			localParsedFolders = new TreeMap();
		}
		trialTreeSessionId = (TreeMap)localParsedFolders.get(sessionId);
		if (trialTreeSessionId == null){
			trialTreeSessionId = new TreeMap();
		}
		trialTreeMac = (List)trialTreeSessionId.get(deviceId);
		if (trialTreeMac == null){
			trialTreeMac = new ArrayList();
		}
		// An import session ID is stored only once per device, even when several files of a folder
		// report it.
		if (!trialTreeMac.contains(importSessionId)){
			trialTreeMac.add(importSessionId);
		}
		// New maps are put back at every level, so the first call for a trial creates the whole
		// path.
		trialTreeSessionId.put(deviceId,trialTreeMac);
		localParsedFolders.put(sessionId,trialTreeSessionId);
		parsedFolders.put(trialName,localParsedFolders);
	}

	/**
	 * Groups LogRecords by trial name, import session ID, folder ID and configuration time.
	 */
	@SuppressWarnings("unchecked")
	public static TreeMap groupByTrial(List trialForTest) {
		// Group trialDetails by name
		TreeMap<String, List> byTrial = new TreeMap<String,List>();
		// The first pass groups records by trial name and keeps input order within each trial.
		// TreeMap lookups with natural ordering throw NullPointerException for a null trial name,
		// session ID or folder ID.
		for (int i = 0; i < trialForTest.size(); i++){
			String trialName = ((LogRecord)trialForTest.get(i)).trialName;

			if (byTrial.get(trialName) == null) {
				ArrayList list = new ArrayList();
				list.add((LogRecord)trialForTest.get(i));
				byTrial.put(trialName, list);
			}
			else {
				byTrial.get(trialName).add((LogRecord)trialForTest.get(i));
			}
		}

		// Group session based on trial name and session ID
		TreeMap<String, TreeMap<Integer,List>> bySession = new TreeMap<String,TreeMap<Integer,List>>();
		Set<String> keys = byTrial.keySet();
		for (Iterator i = keys.iterator(); i.hasNext();){
			String trialName = i.next().toString();
			List trialWithOUtID = byTrial.get(trialName);
			TreeMap<Integer,List> group = new TreeMap<Integer,List>();
			for (int i2 = 0; i2 < trialWithOUtID.size(); i2++){

				Integer sessionId = ((LogRecord) trialWithOUtID.get(i2)).importSessionId;

				if (group.get(sessionId) == null){
					ArrayList list = new ArrayList();
					list.add((LogRecord) trialWithOUtID.get(i2));
					group.put(sessionId, list);
				}
				else {
					group.get(sessionId).add((LogRecord) trialWithOUtID.get(i2));
				}
			}
			bySession.put(trialName, group);

		}

		// Group folders based on trialName,sessionId
		TreeMap<String, TreeMap<Integer,TreeMap<String,List>>> byFolder = new TreeMap<String,TreeMap<Integer,TreeMap<String,List>>>();
		keys = bySession.keySet();
		for (Iterator z = keys.iterator(); z.hasNext();){
			String trialName = z.next().toString();
			TreeMap<Integer, List> trialWithOutIdAndName = bySession.get(trialName);

			for (Iterator j = trialWithOutIdAndName.keySet().iterator(); j.hasNext();){

				Integer currentSessionId = (Integer)j.next();
				List sessionIdTrial = trialWithOutIdAndName.get(currentSessionId);
				TreeMap<String,List> group2 = new TreeMap<String,List>();

				for (int i4 = 0; i4 < sessionIdTrial.size(); i4++){

					String folderId = ((LogRecord) sessionIdTrial.get(i4)).folderId;

					if (group2.get(folderId) == null){
						ArrayList list = new ArrayList();
						list.add((LogRecord) sessionIdTrial.get(i4));
						group2.put(folderId, list);
					}
					else {
						group2.get(folderId).add((LogRecord) sessionIdTrial.get(i4));
					}
				}
				if (byFolder.get(trialName)==null){
					TreeMap<Integer, TreeMap<String,List>> trialNameMap = new  TreeMap<Integer, TreeMap<String,List>>();
					trialNameMap.put(currentSessionId, group2);
					byFolder.put(trialName, trialNameMap);
				}
				else {
					((TreeMap)byFolder.get(trialName)).put(currentSessionId, group2);
					byFolder.put(trialName, (TreeMap) byFolder.get(trialName));
				}
			}
		}

		// Group records by configuration time based on trialName,sessionId,folderId
		TreeMap<String, TreeMap<Integer,TreeMap<String,TreeMap<Integer,LogRecord>>>> byConfigTime = new TreeMap<String,TreeMap<Integer,TreeMap<String,TreeMap<Integer,LogRecord>>>>();
		keys = byFolder.keySet();
		for (Iterator z = keys.iterator(); z.hasNext();){
			String trialName = z.next().toString();
			TreeMap<Integer, TreeMap<String,List>> trialWithTimeTwo = byFolder.get(trialName);

			for (Iterator i5 = trialWithTimeTwo.keySet().iterator(); i5.hasNext();){

				Integer sessionId = (Integer)i5.next();
				TreeMap<String,List> sessionIdTrial = trialWithTimeTwo.get(sessionId);
				for (Iterator t = sessionIdTrial.keySet().iterator(); t.hasNext();){
					String folderId = (String)t.next();

					List macId = sessionIdTrial.get(folderId);
					TreeMap<Integer,LogRecord> groupMAC = new TreeMap<Integer,LogRecord>();
					for (int i6 = 0; i6 < macId.size(); i6++){

						int configTime = ((LogRecord) macId.get(i6)).configTime;


						// When two records of the same folder share a configuration time, the
						// later one in the input replaces the earlier one.
						groupMAC.put(configTime, (LogRecord) macId.get(i6));
					}
					if (byConfigTime.get(trialName)==null){
						TreeMap<Integer, TreeMap<String,TreeMap<Integer,LogRecord>>> trialNameMap2 = new  TreeMap<Integer, TreeMap<String,TreeMap<Integer,LogRecord>>>();
						TreeMap<String,TreeMap<Integer,LogRecord>> macIdMap = new  TreeMap<String,TreeMap<Integer,LogRecord>>();
						macIdMap.put(folderId, groupMAC);
						trialNameMap2.put(sessionId, macIdMap);
						byConfigTime.put(trialName, trialNameMap2);
					}
					else {
						TreeMap<Integer, TreeMap<String,TreeMap<Integer,LogRecord>>> trialNameWith = byConfigTime.get(trialName);
						TreeMap<String,TreeMap<Integer,LogRecord>> macIdMap2 = trialNameWith.get(sessionId);
						if (macIdMap2 == null){
							macIdMap2 = new  TreeMap<String,TreeMap<Integer,LogRecord>>();
							macIdMap2.put(folderId, groupMAC);
							byConfigTime.get(trialName).put(sessionId, macIdMap2);
						}
						else if (macIdMap2.get(folderId) == null){
							byConfigTime.get(trialName).get(sessionId).put(folderId, groupMAC);
						}

					}
				}
			}
		}

		// The result shape is trial name -> import session ID -> folder ID -> configuration time
		// -> LogRecord. This is the structure startImport, addParsedFile and the cleanup methods
		// walk. A trial or session appears only if it holds at least one record.
		return byConfigTime;
	}

	// ==================== Logging and Diagnostics ====================

	public static void logTrials(TreeMap trialDetails) {
		for (Iterator z = trialDetails.keySet().iterator(); z.hasNext();){
			String trialName = z.next().toString();
			TreeMap<Integer, TreeMap<String,TreeMap<Integer,LogRecord>>> trialWithConfigTime = (TreeMap) trialDetails.get(trialName);

			for (Iterator i5 = trialWithConfigTime.keySet().iterator(); i5.hasNext();){
				Integer sessionId = (Integer)i5.next();
				TreeMap<String,TreeMap<Integer,LogRecord>> sessionIdTrial = trialWithConfigTime.get(sessionId);
				for (Iterator t = sessionIdTrial.keySet().iterator(); t.hasNext();){
					String folderId = (String)t.next();

					TreeMap<Integer,LogRecord> macTrial = sessionIdTrial.get(folderId);

					for (Iterator j = macTrial.keySet().iterator(); j.hasNext();){
						Integer configTime = (Integer) j.next();

						String trialNameLocal = macTrial.get(configTime).trialName;
						String originalPathLocal = macTrial.get(configTime).originalPath;
						String copiedPathLocal = macTrial.get(configTime).copiedPath;
						int sessionIdLocal = macTrial.get(configTime).importSessionId;

						String result = "Trial name: " + trialNameLocal +
								"\tOriginal Path: " + originalPathLocal +
								"\tCopied Path: " + copiedPathLocal +
								"\tImport Session ID: " + sessionIdLocal;
						log.logInfo((Object)result);
					}
				}
			}
		}
	}

	/**
	 * Clears what the last import left: its parsed and copied files, its session path, counts and
	 * the shared flags, before a new import or a deletion starts.
	 */
	public final void reset() {
		parsedFiles.clear();
		parsedFolders.clear();
		parsedTrials.clear();
		parsedSessions.clear();
		copiedFiles.clear();
		dbSessionPath = null;
		progressCount = 0;
		errorCount = 0;
		importCancelled = false;
		parseInProgress = false;
		syncPending = false;
	}

	/**
	 * The device entries of the list whose device has the hardware version given.
	 */
	public static List filterItems(List items, int hardwareVersion) {
		List retList = new ArrayList();
		for (Object item : items) {
			if (item instanceof DeviceEntry && Integer.valueOf(hardwareVersion).equals(((DeviceEntry) item).info.hardwareVersion)) {
				retList.add(item);
			}
		}
		return retList;
	}

	// ==================== Accessor Methods ====================

	public final void setSessionManager(ProgressBase sessionManager)
	{
		// The argument must be a TransferProgress; any other ProgressBase fails the cast with
		// ClassCastException.
		this.sessionManager = (TransferProgress)sessionManager;
	}

	public final void setSessionIdMap(TreeMap sessionIdMap)
	{
		this.sessionIdMap = sessionIdMap;
	}

	/**
	 * Returns the parsed folders, keyed by trial name, session ID and device ID.
	 * @return
	 */
	public final TreeMap getParsedFolders(){
		return parsedFolders;
	}


	// ==================== Error Handling and Cleanup ====================

	/**
	 * Rolls back a failed import: removes the imported sessions from the databases,
	 * deletes the copied files and marks every session as failed.
	 */
	public final void onImportFailed(){
		// Declare special variables
		DatabaseHandler handler;
		String trialName;
		String[] split;
		String databaseFileName;
		// This works on the static trialDetails from the last startImport. Calling it before any
		// import throws, because the field is still null.
		TreeMap trialTree = trialDetails;
		TreeMap<Integer,TreeMap<String,TreeMap<Integer,LogRecord>>> sessionTree;
		LogRecord fileRecord;
		File file;

		log.logInfo((Object)("The import has failed for any reason. It might be for something not related with the DB "
							+ "- nullpointerexception or similar"));
		// Remove the database records
		for (Iterator z = trialTree.keySet().iterator(); z.hasNext();){
			trialName = z.next().toString();
			sessionTree = (TreeMap) trialTree.get(trialName);
			// The database file name is the text after the last underscore of the trial name:
			// "Walk_db1" gives "db1". A name without underscores is used whole.
			split = trialName.split("_");
			databaseFileName = split[split.length-1];
			handler = openHandler(databaseFileName);
			if (!handler.databaseFileExists()){
				// A trial whose database file is missing skips the database step, but its copied
				// files are still removed below.
				continue;
			}
			try {
				handler.refreshVersion();
				for (Iterator i5 = sessionTree.keySet().iterator(); i5.hasNext();){
					Integer sessionId = (Integer)i5.next();
					// Every session of the trial is deleted, including sessions whose import
					// succeeded.
					handler.deleteFileSystemData(sessionId,dbSessionPath);
				}
			} catch (SQLiteException error) {
				error.printStackTrace();
				handler.closeConnection();
				if(error.getErrorCode() == -91){
					JOptionPane.showMessageDialog(null,
							"The database libraries can not be found", "Error",
							JOptionPane.ERROR_MESSAGE);
				}
				else {
					JOptionPane.showMessageDialog(null,
							"It was not possible to remove the imported data. Please bear in mind that the import failed but some data remain imported", "Import Failed",
							JOptionPane.ERROR_MESSAGE);
				}
			}
			finally {
				handler.closeConnection();
			}
		}

		// Remove the copied files
		for (Iterator it = trialTree.values().iterator(); it.hasNext();){
			for (Iterator it1 = ((TreeMap) it.next()).values().iterator(); it1.hasNext();){
				TreeMap trialTree2 = (TreeMap) it1.next();
				for (Iterator j = trialTree2.keySet().iterator(); j.hasNext();){
					String folderID = j.next().toString();
					TreeMap<Integer,LogRecord> recordTree = (TreeMap) trialTree2.get(folderID);
					for (Iterator it2 = recordTree.values().iterator(); it2.hasNext();){
						fileRecord = (LogRecord) it2.next();
						file = new File(fileRecord.copiedPath);
						if (file.exists()){
							if (file.delete()){
								log.logInfo((Object)("File " + file.getAbsolutePath() + " was susccessfuly removed!"));
							}
							else {
								log.logInfo((Object)("File " + file.getAbsolutePath() + " COULDN'T BE DELETED!"));
							}
						}
						else {
							log.logInfo((Object)("File " + file.getAbsolutePath() + " DOES NOT EXIST!"));
						}
					}
				}
			}
		}

		// Mark all sessions as failed
		for (ProgressBase session : (Collection<ProgressBase>) sessionManager.items.values()) {
			SessionProgress sessionProgress = (SessionProgress) session;
			sessionProgress.markImportFailed(null,"Unknown Error");
			sessionManager.addStepWeighted("Unknown Error", false);
		}
		sendCallBackMsg(
				new CallbackMessage2(300,sessionManager.getSnapshot()));
	}

	/**
	 * Deletes the copied files of a specific session from disk, unless deletion is skipped.
	 * Iterates through all folders within the session and deletes the copied files from the file system.
	 *
	 * @param sessionPath The trial name whose session should be deleted
	 * @param sessionId The session ID whose files should be deleted
	 */
	private void deleteSessionFiles(String sessionPath, int sessionId) {
		// skipDelete only suppresses file deletion. The callers still remove database rows and
		// parsedFiles entries.
		if (skipDelete){
			return;
		}

		// sessionPath is a trial name key of trialDetails. An unknown trial returns without doing
		// anything.
		TreeMap<Integer,TreeMap<String,TreeMap<Integer,LogRecord>>> sessionTree = (TreeMap)trialDetails.get(sessionPath);
		File file;
		LogRecord fileRecord;
		if (sessionTree==null){
			return;
		}
		TreeMap<String,TreeMap<Integer,LogRecord>> folderMap2 = sessionTree.get(sessionId);
		if (folderMap2!= null){
			for (Iterator j1 = folderMap2.keySet().iterator(); j1.hasNext();){
				String folderID = (String)j1.next();
				TreeMap<Integer,LogRecord> trialTree2 = folderMap2.get(folderID);
				for (Iterator it1 = trialTree2.values().iterator(); it1.hasNext();){
					fileRecord = (LogRecord)it1.next();
					// Records without a copied path are skipped.
					if (fileRecord.copiedPath != null){
						file = new File(fileRecord.copiedPath);
						if (file.exists()){
							if (file.delete()){
								log.logInfo((Object)("File " + file.getAbsolutePath() + " was susccessfuly removed!"));
							}
							else {
								log.logInfo((Object)("File " + file.getAbsolutePath() + " COULDN'T BE DELETED!"));
							}
						}
						else {
							log.logInfo((Object)("File " + file.getAbsolutePath() + " DOES NOT EXIST!"));
						}
					}
				}
			}
		}
		else {
			log.logInfo((Object)("mapOfFolders=null"));
		}
	}

	/**
	 * Removes a session and its associated data from a specific database file.
	 * Opens the database connection, refreshes the database version, deletes the session from the database,
	 * and properly closes the connection.
	 *
	 * @param databasePath The database file containing the session
	 * @param sessionId The session ID to be removed from the database
	 */
	private void removeSessionFromDb(String databasePath, int sessionId) {
		// Every call opens its own handler and closes it in finally. A failure shows a dialog
		// instead of propagating to the caller.
		DatabaseHandler handler = openHandler(databasePath);
		try {
			handler.refreshVersion();
			// Remove the session
			handler.deleteFileSystemData(sessionId,dbSessionPath);
		} catch (SQLiteException error) {
			error.printStackTrace();
			handler.closeConnection();
			if(error.getErrorCode() == -91){
				JOptionPane.showMessageDialog(null,
						"The database libraries can not be found", "Error",
						JOptionPane.ERROR_MESSAGE);
			}
			else {
				JOptionPane.showMessageDialog(null,
						"It was not possible to remove the imported data. Please bear in mind that the import failed but some data remain imported", "Import Failed",
						JOptionPane.ERROR_MESSAGE);
			}
		}
		finally {
			handler.closeConnection();
		}
	}

	/**
	 * Removes a specific parsed record from a database file.
	 * Opens the database connection, refreshes the database version, deletes the parsed record from the database,
	 * and properly closes the connection.
	 *
	 * @param databasePath The path to the database file containing the record
	 * @param sessionName The first part of the MAC ID string of the record
	 * @param sessionId The unique identifier for the session
	 * @param dataFormatId The second part of the MAC ID string of the record
	 */
	private void removeParsedRecord(String databasePath, String sessionName,
		int sessionId, int dataFormatId) {
		// Failures are only printed, and the caller continues as if the record had been removed.
		DatabaseHandler handler = openHandler(databasePath);
		try {
			handler.refreshVersion();
			// Remove the parsed record
			handler.deleteParsedRecord(sessionName,sessionId,dataFormatId);

		} catch (SQLiteException error) {
			error.printStackTrace();
			handler.closeConnection();
			return;
		}
		finally {
			handler.closeConnection();
		}
	}

	/**
	 * Removes all parsed file records associated with a specific session ID from the parsedFiles collection.
	 * Identifies and collects all LogRecord entries with matching session IDs, then removes them all in a single operation.
	 *
	 * @param sessionId The session ID whose parsed file records should be removed
	 */
	private void removeFilesForSession(int sessionId) {
		log.logInfo((Object)"Removing the parsed files by session ID...");
		// Matches are collected first and removed afterwards, so removals do not disturb the index
		// loop.
		List listToDelete = new ArrayList();
		for (int i = 0; i < parsedFiles.size(); i++){
			if (((LogRecord)parsedFiles.get(i)).importSessionId == sessionId) {
				listToDelete.add((LogRecord)parsedFiles.get(i));
			}
		}
		parsedFiles.removeAll(listToDelete);
	}

	/**
	 * Removes all parsed file records whose copied path is the given path from the parsedFiles collection.
	 *
	 * @param filePath The copied path whose parsed file records should be removed
	 */
	private void removeFilesForPath(String filePath) {
		log.logInfo((Object)"Removing the parsed files by file path...");
		List listToDelete = new ArrayList();
		for (int i = 0; i < parsedFiles.size(); i++){
			if (filePath.equals(((LogRecord)parsedFiles.get(i)).copiedPath)) {
				listToDelete.add((LogRecord)parsedFiles.get(i));
			}
		}
		parsedFiles.removeAll(listToDelete);
	}

	/**
	 * Recursively deletes the empty folders below the specified path, and the path itself once it is empty.
	 * Files are left in place.
	 *
	 * @param filePath The absolute path to the directory to process recursively
	 */
	private void deleteRecursively(String filePath){
		File f = new File(filePath);
		// Files are never deleted here; only empty directories are removed. For a tree with an
		// empty a/b and a file a/c/x.txt, b is removed while c and a stay.
		if (f.isFile()){
			return;
		}
		// list() returns null for a missing or unreadable path. The isDirectory check
		// short-circuits before length is read, and the null check below then skips the path.
		String[] files = f.list();
		if (f.isDirectory() && files.length == 0) {
			f.delete();
			return;
		}
		else {
			if (files!=null) {
				for (String temp : files) {
					deleteRecursively(filePath + separator + temp);
				}
				// The directory is listed again after the recursion, because removing its children
				// may have emptied it.
				if (f.list().length == 0) {
					f.delete();
				}
			}
		}
	}

	// ==================== Data Retrieval and Analysis ====================

	/**
	 * Lists the folders in the backup directory that contain files to import, as a List of ImportFolders.
	 * Loose files found on the way are deleted on exit.
	 * */
	public final List listImportFolders() {

		// The expected layout is backupDir / import folder / subfolder / first entry / group
		// folder / entries / files.
		final String pathname = AppConfig.backupDir;

		File sourceFolder = new File(pathname);

		List retList = new ArrayList();

		File[] dirs = sourceFolder.listFiles();
		if (dirs != null) {
			for (int x3 = 0; x3 < dirs.length; x3++) {
				// If is a file delete it
				if (dirs[x3].isFile()) {
					// Delete the file
					dirs[x3].deleteOnExit();
				} else {
					File folder = dirs[x3];

					ImportFolder sessionFolder = new ImportFolder(folder.getAbsolutePath(),folder.getName());

					File[] subfolders = dirs[x3].listFiles();

					for (int x2 = 0; x2 < subfolders.length; x2++) {
						// If is a file
						if (subfolders[x2].isFile()) {
							// Delete the file
							subfolders[x2].deleteOnExit();

						} else {
							// It is a folder
							File folder2 = subfolders[x2];

							File[] subfolders2 = folder2.listFiles();
							if (subfolders2.length > 0){
								// Only the first entry is searched one level deeper
								File folder3 = subfolders2[0];
								File[] subfolders3 = folder3.listFiles();
								if (subfolders3 != null) {
									for (int aa = 0; aa < subfolders3.length; aa++) {
										File folder4 = subfolders3[aa];
										// subfolders2 is reused here, because its earlier content
										// was only needed for its first entry.
										subfolders2 = folder4.listFiles();

										List files1 = new ArrayList();
										for (File file:subfolders2) {
											File[] subfolders16 =file.listFiles();
											if(subfolders16!=null) {
												for (File f:subfolders16) {
													files1.add(f.getAbsolutePath());
												}
											}
										}

										if (files1.size()>0 && subfolders2.length>0){
											// The group is named after folder4 and takes the name
											// of the first entry below it. Only files one level
											// below those entries are collected, and groups
											// without files are dropped.
											sessionFolder.addFileGroup(folder4.getName(), subfolders2[0].getName(), (ArrayList) files1);

										}
									}
								} else {
									folder3.deleteOnExit();
								}
							}
						}
					}

					 // Add the folder to the list
					if (sessionFolder.getName()!=null && !sessionFolder.getFileGroups().isEmpty()){
						retList.add(sessionFolder);
					}
				}
			}
		}

		return retList;
	}
	
	/**
	 * Deletes all the files of the file group and then the empty folders of the given path.
	 * Once a deletion fails, the remaining files are not deleted.
	 * @param path The folder to clean up
	 * @param fg The file group whose files are deleted
	 */
	public final boolean deleteFileGroup(String path,FileGroup fg){
		boolean retBool = true;
		String receivedPath = path;

		// For each file delete them
		for (String filePath: fg.getFilePaths()){
			// Delete The file
			File toBeDeleted = new File(filePath);
			// The && short-circuits, so no further files are deleted after the first failed
			// delete. A missing file also counts as a failure, because delete returns false.
			retBool = retBool && toBeDeleted.delete();
		}

		// Delete the folder
		deleteRecursively(receivedPath);

		return retBool;
	}
	
	/**
	 * Deletes the file groups of an ImportFolder.
	 * Once a deletion fails, the remaining file groups are not deleted.
	 * @param folder The folder to delete
	 * @return true if all deletions succeeded
	 */
	public final boolean deleteFolder(ImportFolder folder) {
		boolean retBool = true;
		
		// For each folder
		 HashMap <String, FileGroup> folders = folder.getFileGroups();
		// getFileGroups returns a HashMap, so which groups remain after a failure is not
		// predictable.
		for (FileGroup fg: folders.values()){
			// Add the return value of the folder deletion
			retBool = retBool && deleteFileGroup(folder.getPath(), fg);
		}

		return retBool;
	}
	
	/**
	 * Compares each LogRecord from listData against each FileRecord in listFiles to find matching records.
	 * Only returns LogRecords that match on MAC ID, folder ID, device name and configuration time.
	 * The matched LogRecords take the import session ID of the FileRecord, and its file size when their duration is zero.
	 *
	 * @param listFiles List of FileRecords to match against
	 * @param listData List of LogRecords to be matched
	 * @return List of matching LogRecords with updated metadata
	 */
	public static List matchFiles(List listFiles, List listData){
		List matchList = new ArrayList();
		// Every record is compared with every file. A record that matches several files is added
		// once per match and keeps the import session ID of the last one. The LogRecord objects
		// are changed in place, so the caller's list sees the new values.
		for (int i = 0; i < listData.size(); i++){
			LogRecord localRecord = (LogRecord)listData.get(i);
			for (int j = 0; j < listFiles.size(); j++){
				FileRecord localFile = (FileRecord) listFiles.get(j);

				// Compare values
				if (localRecord.macId.equals(localFile.macId)
						&& localRecord.folderId.equals(localFile.folderId)
						&& localRecord.deviceName.equals(localFile.deviceName)
						&& localRecord.configTimeString.equals(localFile.getConfigTimeString())){
					localRecord.importSessionId = localFile.assignedSession;
					// Copy the file size only when the record's duration is zero
					if (localRecord.duration == 0){
						localRecord.fileSize = localFile.fileSize;
					}

					matchList.add(localRecord);
				}
			}
		}

		return matchList;
	}

	// ==================== Static Utility Methods ====================

	/**
	 * Gets the DeviceSessions in which every FileRecord has the specified session ID.
	 * @param listSessions A List of DeviceSession objects.
	 * @param sessionId The session ID every FileRecord must have.
	 * @return A new List of the matching DeviceSession objects.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List filterBySessionId(List listSessions, int sessionId) {
		List retList = new ArrayList();

		for (Iterator i = listSessions.iterator(); i.hasNext();) {
			DeviceSession session = (DeviceSession) i.next();
			// A session with no file records passes. This compares sessionId, not importSessionId.
			boolean isToBeRemoved = false;

			for (Iterator j = session.sessions.iterator(); j.hasNext();) {
				FileRecord fr = (FileRecord) j.next();
				if (fr.sessionId != sessionId) {
					isToBeRemoved = true;
					break;
				}
			}

			if (!isToBeRemoved) {
				retList.add(session);
			}
		}

		return retList;
	}

	/**
	 * Checks if a List contains valid DeviceSessions.
	 * A valid list is one in which no FileRecord (within each DeviceSession) has a negative import session ID.
	 * @param listSessions A List of DeviceSession objects.
	 * @return true if no FileRecord within the DeviceSessions has a negative import session ID, false otherwise.
	 */
	@SuppressWarnings("rawtypes")
	public static boolean hasValidLengths(List listSessions) {
		// An empty list returns true, and an import session ID of zero counts as valid.
		for (Iterator i = listSessions.iterator(); i.hasNext();) {
			DeviceSession session = (DeviceSession) i.next();

			for (Iterator j = session.sessions.iterator(); j.hasNext();) {
				FileRecord fr = (FileRecord) j.next();

				if (fr.assignedSession < 0) {
					// Found a FileRecord with an invalid import session ID
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Returns the current date and time formatted as yyyy-MM-dd_HH.mm.ss.
	 * @return A string containing the current date and current time, formatted.
	 */
	public static String createTimestamp() {
		// Dots instead of colons keep the result usable in file names; the time part looks like
		// "14.05.09".
		String ret = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());

		return ret;
	}
}
