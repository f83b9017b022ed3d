package com.elvazo.updates;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.elvazo.collections.StringMap;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.updates.model.ErrorMessages;
import com.elvazo.updates.model.FileStatus;
import com.elvazo.updates.model.ProgressEvent;
import com.elvazo.updates.model.UpdateCatalog;
import com.elvazo.updates.model.UpdateEntry;
import com.elvazo.updates.model.UpdateException;
import com.elvazo.updates.model.UpdateFile;
import com.elvazo.updates.model.UpdateListener;
import com.elvazo.updates.model.UpdateSet;
import com.elvazo.updates.model.UpdateStage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public final class UpdateManager {
	
	/**
	 * Listener for progress events
	 */
	public UpdateListener listener;
	
	/**
	 * ProgressListener object
	 */
	private ProgressListener progressListener = new ProgressListener(this);
	
	private static boolean loggingEnabled = true;
	public static boolean forceUpdate = false;
	
	/**
	 * {@code Map} of {@code UpdateFile}s, storing all the available updates for any available products
	 */
	UpdateSet initialUpdates = new UpdateSet();
	UpdateSet currentUpdates = new UpdateSet();
	
	/**
	 * {@code List} of pending files left to download in the queue placed by user
	 */
	List pendingFiles = new ArrayList();
	
	/**
	 * {@code DriverInitializer} object instance
	 */
	DriverInitializer initializer;
	
	/**
	 * {@code Downloader} object instance
	 */
	Downloader downloader;
	
	/**
	 * Static list containing sets of all error codes
	 */
	private static List errorMessageMaps = Arrays.asList(
		ErrorMessages.messages, CallbackMessage.errorMessages
	);
	
	/**
	 * {@code DebugLogger} object instance
	 */
	DebugLogger log = new DebugLogger(getClass().getSimpleName(), loggingEnabled);
	
	/**
	 * Callback object, once any tasks finish processing
	 */
	private UpdateCallback updateCallback = new UpdateCallback(this);
	
	/**
	 * {@code ListeningExecutorService} responsible for handling the update tasks
	 */
	private ListeningExecutorService downloadExecutor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(6));
	
	/**
	 * Single-thread {@code ListeningExecutorService}
	 */
	private ListeningExecutorService initExecutor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(1));
	
	/**
	 * {@code InitialisationTask} object reference
	 */
	private InitialisationTask initTask = new InitialisationTask(this);
	
	/**
	 * {@code UpdateCheckTask} object reference
	 */
	private UpdateCheckTask updateCheckTask = new UpdateCheckTask(this);
	
	/**
	 * {@code DownloadTask} object reference
	 */
	private DownloadTask downloadTask = new DownloadTask(this);
	
	/**
	 * {@code CleanupTask} object reference
	 */
	private CleanupTask cleanupTask = new CleanupTask(this);
	
	/**
	 * URL object instance
	 */
	URL url = null;
	
	/**
	 * Root directory string
	 */
	public static String rootDir = "";
	
	/**
	 * Product directory string
	 */
	public static String productDir = "";
	
	/**
	 * App name string
	 */
	public static String appName = "";
	
	/**
	 * App version string
	 */
	public static String appVersion = "";
	
	/**
	 * User ID string
	 */
	public static String userId = "";
	
	private static String appBuild = "";
	
	/**
	 * Download directory string
	 */
	public static String downloadDir = "";
	
	/**
	 * Data directory string
	 */
	public static String dataDir = "";
	
	/**
	 * Log directory string
	 */
	public static String logDir = "";
	
	/**
	 * Temporary directory string
	 */
	public static String tempDir = "";
	
	/**
	 * Backup directory string
	 */
	public static String backupDir = "";
	
	/**
	 * config directory string
	 */
	public static String configDir = "";
	
	/**
	 * Update server URL
	 */
	public static String updateServerUrl = "";
	
	/**
	 * Product URL
	 */
	public static String productUrl = "";
	
	/**
	 * File separator string
	 */
	public static final String fileSeparator = System.getProperty("file.separator");
	
	/**
	 * Automatic update check boolean
	 */
	public static boolean autoUpdate = false;
	
	/**
	 * Analytics boolean
	 */
	public static boolean analyticsEnabled = false;
	
	/**
	 * Constructor
	 * 
	 * @param appName App name string
	 * @param appVersion App version string
	 * @param userId User ID string
	 * @param appBuild App build string
	 * @param downloadDir Download directory string
	 * @param dataDir Data directory string
	 * @param logDir Log directory string
	 * @param tempDir Temporary directory string
	 * @param backupDir Backup directory string
	 * @param configDir Configuration folder directory string
	 * @param updateServerUrl Update server URL string
	 * @param productUrl Website product URL string
	 * @param rootDir Root directory string
	 * @param autoUpdate Automatic update boolean
	 * @param analyticsEnabled Analytics enabled boolean
	 */
	public UpdateManager(String appName,
			String appVersion,
			String userId,
			String appBuild,
			String downloadDir,
			String dataDir,
			String logDir,
			String tempDir,
			String backupDir,
			String configDir,
			String updateServerUrl,
			String productUrl,
			String rootDir,
			boolean autoUpdate,
			boolean analyticsEnabled) {

		// These are static fields, so each constructor call overwrites the values that every
		// instance and every task sees through the manager.
		this.appName = appName;
		this.appVersion = appVersion;
		this.userId = userId;
		this.appBuild = appBuild;
		this.downloadDir = downloadDir;
		this.dataDir = dataDir;
		this.logDir = logDir;
		this.tempDir = tempDir;
		this.backupDir = backupDir;
		this.configDir = configDir;
		this.updateServerUrl = updateServerUrl;
		this.productUrl = productUrl;
		this.rootDir = rootDir;
		this.autoUpdate = autoUpdate;
		this.analyticsEnabled = analyticsEnabled;
		
		//Setup error messages
		ShimmerException.registerErrorMaps(errorMessageMaps);
		
		// Missing directories are created together with their parent directories before the
		// downloader is built.
		String[] dirs = new String[]{
			this.downloadDir,
			this.dataDir,
			this.logDir,
			this.tempDir,
			this.backupDir,
			this.configDir
		};
		
		//Create non-existing directories: download, data, log, temporary, backup, config
		for(String dir : dirs) {
			if (!Files.exists(new File(dir).toPath())) {
				new File(dir).mkdirs();
			}
		}
		
		initializer = new DriverInitializer();
		
		//Initialize downloader
		downloader = new Downloader();
		//Set downloader progress listener
		downloader.progressListener = progressListener;
		
		//Enable logging
		this.log.setEnabled(true);
	}
	
	/**
	 * shutdownNow interrupts downloads that are running. beginDownloads builds a new pool when it
	 * finds this one shut down.
	 */
	public final void shutdown() {
		this.downloadExecutor.shutdownNow();
	}
	
	/**
	 * Initialisation runs on the download pool. The daily event is sent at once, without waiting
	 * for initialisation, only when analytics is enabled. It sends appBuild as the version.
	 */
	public final void startInitialisation(boolean reportDaily) {
		attachCallback(this.downloadExecutor.submit(this.initTask));
		if (reportDaily && this.analyticsEnabled) {
			AnalyticsReporter.reportNewDay(appName, userId, appBuild);	
		}
	}
	
	/**
	 * Performs the update check in a new thread
	 */
	public final void startUpdateCheck() {
		attachCallback(this.downloadExecutor.submit(this.updateCheckTask));
	}
	
	/**
	 * Begins downloading selected updates
	 * 
	 * @param updates {@code Map} of {@code UpdateFile}s
	 */
	public final void beginDownloads(UpdateSet updates, boolean forceUpdate) {
		// forceUpdate is static, so this assignment applies to every instance.
		this.currentUpdates = updates;
		this.forceUpdate = forceUpdate;
		// The counters start from zero so that repeated calls do not add to earlier totals.
		this.currentUpdates.completedCount = 0;
		this.currentUpdates.failedCount = 0;
		this.currentUpdates.selectedCount = 0;
		
		// Files are counted before skipped files are deselected, so a selected file that is also
		// skipped still counts here.
		for (String id : this.currentUpdates.files.keySet()) {
			if (this.currentUpdates.files.get(id).selected)
				this.currentUpdates.selectedCount++;
		}
		
		for (String id : this.currentUpdates.files.keySet()) {
			if (this.currentUpdates.files.get(id).skipped) {
				this.currentUpdates.files.get(id).selected = false;
			}
			
			// Required files are marked PENDING here as well, although the queue below leaves them
			// out.
			if (this.currentUpdates.files.get(id).selected) {
				this.currentUpdates.files.get(id).status = FileStatus.PENDING;
			}
		}
		
		//Reset the pending files list
		this.pendingFiles.clear();
		
		//Fill list of pending files to be downloaded
		for (String id : this.currentUpdates.files.keySet()) {
			// Only selected files that are not required are queued.
			if(this.currentUpdates.files.get(id).selected && !this.currentUpdates.files.get(id).required) {
				this.pendingFiles.add(id);
			}
		}
		
		// With an empty queue nothing is submitted, so no callback runs and no finished event is
		// sent.
		if (this.pendingFiles.size() > 0) {
			// The replacement pool has 10 threads, not 6. Only one download task is in flight at a
			// time either way.
			if (this.downloadExecutor.isShutdown()) {
				this.downloadExecutor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(10));
			}
			attachCallback(this.downloadExecutor.submit(this.downloadTask));
		}
	}
	
	/**
	 * Attaches the update callback to the given task
	 * @param future {@code ListenableFuture} responsible for executing the task
	 */
	private void attachCallback(ListenableFuture future) {
		// With directExecutor the callback runs on the thread that completes the future, normally
		// a pool thread.
		Futures.addCallback(future, this.updateCallback, MoreExecutors.directExecutor());
	}
	
	/**
	 * Perform actions when service has finished downloading something
	 */
	final void onDownloadFinished() {
		//Remove the previous filename from the DownloadList
		pendingFiles.remove(0);
		
		//Start the next download
		if (pendingFiles.size() > 0) {
			// Each completion drops the head of the queue and submits the next task, so files
			// download one after another. The queue must not be empty on entry, or remove(0)
			// throws.
			attachCallback(this.downloadExecutor.submit(this.downloadTask));
		} else {
			attachCallback(this.downloadExecutor.submit(this.cleanupTask));
			// This is sent only when the queue empties. The listener must be set by then or this
			// throws NullPointerException.
			listener.onProgress(new ProgressEvent(UpdateStage.FINISHED-1, this.currentUpdates.totalProgress()));
		}
	}
	
	/**
	 * Will highlight the most urgent update message and set it as a message for each {@code UpdateFile} object instance
	 * within supplied {@code Map} of updates
	 * @param updates {@code Map} of updates to iterate over
	 */
	public static void setUpdateMessage(StringMap updates) {
		//Test if the updates parameter was empty
		if(!updates.isEmpty()) {
			// The loop stops at the first entry that is either discontinued or required. Which one
			// that is depends on the map's iteration order, so a discontinued entry after a
			// required one is not seen.
			String discontinuedUpdate = null;
			UpdateFile discontinued = null;
			
			String mandatoryUpdate = null;
			UpdateFile mandatory = null;
			
			//Loop through the set list of files passed as a parameter
			for(String update : updates.keySet()) {
				//Check if the product in question has been discontinued
				if(updates.get(update).major.equals("X") &&
						updates.get(update).minor.equals("X") &&
						updates.get(update).patch.equals("X")) {
					
					// An entry counts as discontinued only when major, minor and patch are all
					// "X".
					discontinuedUpdate = update;
					discontinued = updates.get(update);
					break;
				}
				
				if(updates.get(update).required) {
					mandatoryUpdate = update;
					mandatory = updates.get(update);
					break;
				}
			}
			
			// A discontinued entry takes precedence. The map is reduced to that single entry. If
			// neither kind is found, the map is left unchanged.
			if(discontinuedUpdate != null && discontinued != null) {
				updates.clear();
				updates.put(discontinuedUpdate, discontinued);
				
				// A url containing "www" gets the standard text. Any other url is used as the
				// message text itself.
				if(updates.get(discontinuedUpdate).url.contains("www")){
					updates.get(discontinuedUpdate).message = "The " +
							updates.get(discontinuedUpdate).name +
							" application has been discontinued. Please visit the Lumen website for more information.";
				} else {
					updates.get(discontinuedUpdate).message = updates.get(discontinuedUpdate).url;
					
				}
			} else if(mandatoryUpdate != null && mandatory != null) {
				updates.clear();
				updates.put(mandatoryUpdate, mandatory);
				
				// For example, name "App" with 1, 2 and 3 gives "App v1.2.3 is available for
				// download..."
				updates.get(mandatoryUpdate).message = updates.get(mandatoryUpdate).name +
						" v" +
						updates.get(mandatoryUpdate).major + "." +
						updates.get(mandatoryUpdate).minor + "." +
						updates.get(mandatoryUpdate).patch +
						" is available for download. Please visit the Lumen website for more information.";
			}
			
		}
	}
	
	/**
	 * Logs all available updates
	 * @param updates {@code Map} of all updates
	 */
	void printUpdates(UpdateSet updates) {
		String appName;
		String appVersion;
		// Entries are logged in the map's iteration order.
		int s = updates.files.keySet().size();
		
		if (s > 0) {
			//Print updates
			log.log("Updates available:");
			Iterator iterator = updates.files.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry pairs = (Map.Entry)iterator.next();
				
				appName = ((UpdateFile)pairs.getValue()).name;
				appVersion = ((UpdateFile)pairs.getValue()).version;
				
				log.log("\t" + appName + " v" + appVersion + " is available for download.");
				log.log("\t\tProductID:\t" + ((UpdateFile)pairs.getValue()).productId);
				log.log("\t\tFileName:\t" + ((UpdateFile)pairs.getValue()).fileName);
				log.log("\t\tFileNameParsed:\t" + ((UpdateFile)pairs.getValue()).fileNameParsed);
				log.log("\t\tPath:\t" + ((UpdateFile)pairs.getValue()).path);
				
				log.log("");
			}
		} else {
			log.log("Everything is up to date.");
		}
	}
	
	/**
	 * Logs the exception
	 * 
	 * @param e the {@code UpdateException} to log
	 */
	void logException(UpdateException e) {
		// These defaults stay when a code is missing from ErrorMessages. CallbackMessage is not
		// consulted here.
		String lowLevelErr = "Unknown Error";
		String action = "Unknown Error";
		String extra = "";
		
		if (ErrorMessages.messages.containsKey(e.action)) {
			action = ErrorMessages.messages.get(e.action);
		}
		
		if (ErrorMessages.messages.containsKey(e.lowLevel)) {
			//Populate the lowLevelErr string with the respective message for the error that occured
			lowLevelErr = ErrorMessages.messages.get(e.lowLevel);
		}
		
		//Check if the extra message of the error is not equal too null or empty
		if (e.getMessage() != null && !e.getMessage().isEmpty()) {
			//Replace empty string with further info messages
			extra = "Further info: " + e.getMessage();
		}
		
		log.log("CAUGHT EXCEPTION");
		
		//Print redable message of error
		log.log("\tAction: (" + e.action + ") " + action + "\n\t" +
				"LowLevelError: (" + e.lowLevel + ") " + lowLevelErr + "\n\t" +
				extra + "\n");
		
		//Check if the exception supplied has a stack trace report included
		if (e.getStackTrace() != null) {
			//Instantiate a new exception
			Exception returned = new Exception();
			
			//Set the stack trace, returned earlier, in the new exception
			returned.setStackTrace(e.getStackTrace());
			
			//Instantiate a string writer object
			StringWriter writer = new StringWriter();
			
			//Print the stack trace with the string writer, simultaneously
			returned.printStackTrace(new PrintWriter(writer));
			
			//Obtain the stack trace, from string output writer
			String stack = writer.toString();
			
			//Show stack trace error report
			log.log(stack);
		}
	}
	
	/**
	 * Saves the state of each listed update (acknowledged, ignored, web link) and the update
	 * state setting in the config directory. The next initialisation marks the ignored updates
	 * skipped.
	 * 
	 * @param catalog the listed updates by name
	 * @param updateStateSetting the value of the update state setting
	 */
	public final void saveUpdateState(UpdateCatalog catalog, boolean updateStateSetting) {
		Properties state = new Properties();
		state.setProperty("updateStateSetting", String.valueOf(updateStateSetting));
		for (Map.Entry<String, UpdateEntry> entry : catalog.entries.entrySet()) {
			state.setProperty(entry.getKey() + ".acknowledged", String.valueOf(entry.getValue().acknowledged));
			state.setProperty(entry.getKey() + ".ignored", String.valueOf(entry.getValue().ignored));
			if (entry.getValue().webLink != null) {
				state.setProperty(entry.getKey() + ".webLink", entry.getValue().webLink);
			}
		}
		try (FileOutputStream out = new FileOutputStream(new File(configDir, DriverInitializer.STATE_FILE))) {
			state.store(out, appName + " update state");
		} catch (IOException e) {
			log.log("Could not save the update state: " + e);
		}
	}
	
	/**
	 * Both onDownloadFinished and ProgressListener call the listener without a null check, so set
	 * it before starting any task.
	 */
	public final void setListener(UpdateListener listener) {
		this.listener = listener;
	}
}
