/*
 * Imports a set of numbered SD log files from one device into a database as one session. The
 * constructor opens each file, keys it by the number in its file name, checks that all headers
 * agree, and creates the tables and session id. `importLogFiles` then walks the logs in ascending
 * file number. For each log it streams packets into paired calibrated and uncalibrated buffers,
 * writes them in batches, records trial info and an optional activity summary, and sends progress,
 * completion or error callbacks. Any file or database error closes the connection and all files
 * and sends an error callback. A file error also empties the log map, so later steps find nothing
 * to import.
 */
package com.elvazo.managers.dataImportManager;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.activity.ActivityAlgorithm;
import com.elvazo.algorithms.activity.ActivityClassifier;
import com.elvazo.algorithms.catalog.AlgorithmNames;
import com.elvazo.binaryfile.ShimmerSDLog;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.AppEdition;
import com.elvazo.consensys.common.SettingsDefaults;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.DatabaseRecordCommon;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.DebugLogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class LogFileImporter extends DatabaseRecordCommon {

	private PrintWriter logWriter = null;
	/**
	 * Integer file number to ShimmerSDLog; being a TreeMap, its iteration is in ascending file
	 * number, which is the order files are imported in.
	 */
	private TreeMap logsByIndex;
	/**
	 * Rows held in each buffer before they are written as one batch.
	 */
	private int bufferSize = 10000;
	private String experimentName = "abcdefghi";
	private String lastTrialName = "boo";
	
	/**
	 * Parallel row lists, one double[] per packet with one slot per enabled channel; both always
	 * grow and clear together.
	 */
	private List calibratedSamples = new ArrayList();
	private List uncalibratedSamples = new ArrayList();
	private String description = "";
	private double lowerBound, lowerBoundScaled, upperBound, upperBoundScaled;
    private int sessionId;
    private String sessionTag;
    
    /**
     * Number of the last file added to the map, not necessarily the highest; it picks the
     * reference log used for header checks and table setup.
     */
    private int currentLogIndex;
    /**
     * Holds an AppEdition id chosen from the reference log's hardware version.
     */
    private int deviceType;
    
    private boolean computeActivity = false;
    /**
     * Null for the first log; afterwards holds the previous log's algorithm map, whose entries
     * replace the same keys in the next log's map.
     */
    private Map algorithmOverrides = null;
    
    private ConnectionType dataSourceType = ConnectionType.SD;
    /**
     * Channel selection, trial insertion and table creation are done once, on the first log
     * imported, and reused for all later logs.
     */
    private boolean isFirstRun = true;

	
	/**
	 * The file list and trialIds are parallel: trialIds must have an entry at each file's
	 * position. On success the database connection is left open for importLogFiles.
	 */
	public LogFileImporter(DatabaseHandler dbHandler, List files, String deviceName, String experimentName, String dockUserName, List trialIds, int sessionNumber, double lowerBound, double upperBound, String sessionTag, DataImportListener listener) {
        if(listener!=null){
            listener.setWaitForData(this);
        }
        this.deviceName = deviceName;
		this.experimentName = experimentName;
		this.sessionTag = sessionTag;
		handler = dbHandler;
		logsByIndex = new TreeMap();
		this.dockUserName = dockUserName;
		this.sessionNumber = sessionNumber;
		// the bounds passed in are not used, both are fixed at -1
		this.lowerBound = -1.0;
		// With the bound fixed at -1, the scaled value is -1 * 32.768 = -32.768; the same holds
		// for the upper bound.
		lowerBoundScaled = this.lowerBound*32.768;
		this.upperBound = -1.0;
		upperBoundScaled = this.upperBound*32.768;
        super.initialiseRecord();
		
        int fileIndex = 0;
        
        boolean hasBeenImportedPreviously = false;
        // If this query fails, the previous-import flag stays false and construction continues.
        try {
        	handler.openConnection();
			hasBeenImportedPreviously = handler.hasPreviousImport();
			handler.closeConnection();
        } catch (SQLiteException e4) {
			e4.printStackTrace();
		}
		
        Iterator fileIt = files.iterator();
        while (fileIt.hasNext()) {
        	File thisFile = (File) fileIt.next();
        	if (thisFile == null) {
                logger.logError("NULL file in createMapOfFiles()");
        	}
        	
            ShimmerSDLog sdlog = null;
            String file = thisFile.getAbsolutePath();
            // fileIndex advances for every file, failed ones included, so files and trialIds stay
            // aligned.
            String calibrationFolder = (String) trialIds.get(fileIndex);
            try {
                sdlog = new ShimmerSDLog(file, calibrationFolder);
                sdlog.loadSdHeader();

                Iterator iterator = sdlog.getAlgorithms().iterator();
                while (iterator.hasNext()) {
                   Algorithm algorithm = (Algorithm)iterator.next();
                   // Only the import-history algorithm is told whether this database already holds
                   // an import.
                   if (algorithm.algorithmName.equals(AlgorithmNames.IMPORT_HISTORY_ALGORITHM)){
                      algorithm.setHasBeenImportedPreviously(hasBeenImportedPreviously);
                   }
                }
            } catch (Exception e) {
                handleFileError(e, file);
                // A failure drops every log collected so far, yet later files in the list are
                // still opened and may be added to the emptied map.
                logsByIndex.clear();
                sdlog = null;
            }
            if (sdlog!= null) {
                // logs are keyed by the number in their file name
                if( ((ShimmerSDLog) logsByIndex.get(Integer.parseInt(thisFile.getName()))) == null ) {
                    currentLogIndex = Integer.parseInt(thisFile.getName());
                    logsByIndex.put(currentLogIndex, sdlog);
                } else {
                    sdlog.closeFile();
                    handleFileError(new Exception("Duplicate log file"), file);
                    logsByIndex.clear();
                }
            } else {
                logger.logError("NULL ShimmerSDLog in createMapOfFiles():\t"+file);
            }
            fileIndex++;
        }
        
        Iterator headerIt;
        
        ShimmerSDLog thisLog = (ShimmerSDLog) logsByIndex.get(currentLogIndex);
		
		// Nothing was loaded, so no tables are created and importLogFiles will find no logs.
		if (thisLog == null) {
			return;
		}


		ShimmerSDLog firstLog = thisLog;
        headerIt = logsByIndex.values().iterator();
        // Each log, the reference included, is compared on header key, enabled sensors, sampling
        // rate and firmware version. The first mismatch is reported against the reference path and
        // ends the check, and table setup is skipped.
        while (headerIt.hasNext()) {
        	ShimmerSDLog log = (ShimmerSDLog) headerIt.next();
 
			boolean headerMatch = false;
			if (!firstLog.getHeaderKey().equals(log.getHeaderKey())) {

				logger.logInfo(firstLog.getHeaderKey());
				logger.logInfo(log.getHeaderKey());
				
				
			} else if (!(firstLog.getEnabledSensors() == log.getEnabledSensors())) {

			} else if (firstLog.getSamplingRate() != (log.getSamplingRate())) {
				
			} else if (!(firstLog.getFirmwareVersion() == log.getFirmwareVersion())) {

			} else {
				headerMatch = true;
			}

			if (!headerMatch) {
				handleFileError(new Exception("Error in Header file: non matching"), firstLog.getFilePath());
				logsByIndex.clear();
				return;
			}
        }
        
        firstLog = thisLog;
        
        // Hardware version 9 selects between the two GQ-family editions by app configuration; any
        // other version maps to Consensys.
        if(thisLog.versionInfo.hardwareVersion == 9) {
        	if(AppConfig.isNeuroLynQ()) {
        		deviceType = AppEdition.NeuroLynQ.getId();
        	} else {
        		deviceType = AppEdition.ConsensysGQ.getId();
        	}
        } else {
        	deviceType = AppEdition.Consensys.getId();
        }
        
        // The activity flag is read from the reference log only and applies to every file.
        computeActivity = firstLog.isAlgorithmEnabled(ActivityAlgorithm.ALGORITHM_NAME);
        
        try {
            handler.openConnection();
            handler.createTrialTables();
        	if (AppConfig.isNeuroLynQOrGqId(deviceType)) {
        		handler.createGqSessionTables();
        	} else {
                handler.createSessionTables();
        	}
            handler.createUnitsTable();
            handler.createDeviceTables();
            
            // App info is written only once per database.
            if(!handler.hasDatabaseInfo()){
            	handler.insertAppInfo(deviceType, AppConfig.appVersion, AppConfig.videoAssistantVersion, SettingsDefaults.getDefaultInfoValue(), SettingsDefaults.getDefaultInfoDetail());
            }
            
            handler.createExperimentTables();
            
            // Example: if the last stored session id for this experiment and session number is 4,
            // this import uses 5; with no experiments at all it starts at 1.
            if(handler.hasExperiments()) {
        		sessionId = handler.getLastSessionId(experimentName, sessionNumber)+1;
            } else {
        		sessionId = 1;
                handler.initialiseExperimentTable();
            }
            
            if (computeActivity) {
            	handler.createActivityTables();
            }
            
        } catch(SQLiteException e4) {
        	handleDatabaseError(e4);
        }		
        
	}
	
	public final int importLogFiles() {
		// Counts logs finished so far; the first log is flagged with 1 in its trial info, and the
		// completion callback fires when this reaches the map size.
		int trialNumber = 0;
		// After the first time-sync-enabled log, each later sync log is given the cadence and
		// radial angle saved from the log imported just before it.
		boolean shimmerSyncStart = false;
		
		List args;
		
		double cadence = 0;
		double radialAngle = 0;
		
        Iterator headerIt = logsByIndex.values().iterator();
        while (headerIt.hasNext()) {
        	final ShimmerSDLog log = (ShimmerSDLog) headerIt.next();
        	
        	logger.logInfo("PARSING THE FOLLOWING FILE = " + log.getFilePath());
        	
            lastTrialName = log.trialId;
            // Read later to tell whether this log is the last file for activity classification.
            log.numberOfFiles = logsByIndex.size();

            if (algorithmOverrides!=null) {
            	Map algCopy = log.getAlgorithmMap();
            	Iterator iterator2 = algCopy.entrySet().iterator();
                while (iterator2.hasNext()) {
                	Map.Entry entry = (Map.Entry)iterator2.next();
            		algCopy.replace((String) entry.getKey(), (Algorithm) algorithmOverrides.get(entry.getKey()));
            	}
            }
        	
            if (log.isTimeSyncEnabled()) {
            	if (shimmerSyncStart) {
            		log.setCadence(cadence);
            		log.setRadialAngle(radialAngle);
            	}
            	shimmerSyncStart = true;
        	}
            
            try {
        		// The first packet is read before the loop so an empty file fails early and the
        		// channel list can be built. The packet is then buffered as the first row.
        		if (isFirstRun) {
        			DataPacket objectCluster = log.nextPacket();
        			if (objectCluster == null) {
        				throw new Exception ("No data found in the file");
        			}
        			args = getChannelList(log, dataSourceType, false);
        			
        			// With no channels, no trial or tables are created, yet isFirstRun is still
        			// cleared.
        			if (args.size()>0) {
        				super.applyChannelList(args);

        				handler.openQueue();
                    
           				handler.insertTrial(experimentName, lastTrialName, log.versionInfo.getVersionLabel());
        				storeTrialMetadata(log, experimentName, dataSourceType, sessionTag, sessionNumber, sessionId, false);
        			
        				List columns = getColumnNames();
        			
        				//checks if a db table already exists for this experiment address
        				//if not then create it
        			
        				List types = new ArrayList(columns.size());
        				// Every column is stored as REAL.
        				for (int j = 0; j < columns.size(); j++) {
        					types.add(" REAL ");
        				}
        				// A missing table is created with all columns; an existing one only gets
        				// the columns it lacks.
        				if (!handler.hasCalibratedSd(experimentName)) {
            				handler.createCalTableSD(experimentName, columns, types);
        				} else {
                            boolean columnExists = true;
            				for (int j = 0; j < columns.size(); j++) {
                                columnExists=handler.containsSdSensor(experimentName, (String)columns.get(j));
                                if (columnExists==false){
            					handler.insertCalibratedSd(experimentName, (String)columns.get(j), (String)types.get(j));
}
            				}
        				}
        				// checks if a db prepared query has already been created for this experiment address
        	        	if (!handler.hasUncalibratedSd(experimentName)){
        	        		handler.createUncalTableSD(experimentName, columns, types);
        	        	} else {
                            boolean columnExists = true;
             				for (int j = 0; j < columns.size(); j++) {
                                columnExists=handler.containsSdSensor(experimentName, (String)columns.get(j));
                                if (columnExists==false){
             						handler.insertUncalibratedSd(experimentName, (String)columns.get(j), (String)types.get(j));
             					}
             				}
        	        	}
        	        	handler.insertUserDevice(dockUserName, log.getDeviceLabel(), log.getDeviceId());
        			
        	        	String[] userInfo = getUserInfo();
                		handler.queueInsertUnits(getChannelNames(), userInfo);
        			
        				appendSampleToBuffer(objectCluster);  // adds the first sample read above to the buffer
        			}
        			
        			isFirstRun = false;
        		} 
        		
        		// Last calibrated row id before this file's rows are written; together with
        		// lastRowId below, it bounds the rows this trial occupies.
        		int totalNumSamples = handler.getLastIdSdCalibrated(experimentName);

        		while (!log.isEndOfFile()) {
        			DataPacket objectCluster = log.nextPacket();
        			if (objectCluster != null) {
        				appendSampleToBuffer(objectCluster);
        			}
                    // Batches are written exactly when the buffer reaches bufferSize, e.g. every
                    // 10000 rows; progress is reported as bytes read so far.
                    if (calibratedSamples.size() == bufferSize) {  // if the buffer size is reached push the buffered samples to the db
                    	flushBuffers(log);
                        String trialToUpdate = log.getFilePath();
                		long progressUpdate = log.getBytesRead();
                		long progressCompletion = log.fileLength;
                        sendProgressUpdate(trialToUpdate, progressUpdate);
                    }
        		}
        		
        		
           		// passes the remaining samples in the buffer to the db
                if (calibratedSamples.size()!= 0) {
	           		flushBuffers(log);
	                String trialToUpdate = log.getFilePath();
            		long progressUpdate = log.fileLength;
            		long progressCompletion = log.fileLength;
                    sendProgressUpdate(trialToUpdate, progressUpdate);
                    
                }

                int lastRowId = handler.getLastIdSdCalibrated(experimentName);
                // trialId and fileSuffix must parse as integers, or the exception is reported as a
                // file error and -1 is returned.
                handler.insertTrialInfo(experimentName,  Integer.parseInt(log.trialId), Integer.parseInt(log.fileSuffix), totalNumSamples,
                		lastRowId, trialNumber==0? 1 : 0, log.fileLength, (int) log.getNumberOfSamples(),
                		sessionNumber, sessionId, sessionTag);

                if(computeActivity){
                	int trialId = Integer.parseInt(log.trialId);
                	int logFileIndex = Integer.parseInt(log.fileSuffix);
                	// the classifier results are finalised on the last file
                	if (logFileIndex >= log.numberOfFiles - 1) {
                		ActivityClassifier.updateBoutCounts();
                	}
                	double averageActivity = ActivityClassifier.getAverageActivity();
                	double percentageActive = ActivityClassifier.getActivePercentage();
                	double percentageSedentary = ActivityClassifier.getInactivePercentage();
                	System.out.println("percentageActive: " + percentageActive);
                	System.out.println("perecentageSedentary: " + percentageSedentary);
                	handler.insertActivitySummary(experimentName, trialId,
    						logFileIndex, sessionNumber, sessionId, 
    						averageActivity, 
    						percentageActive, 
    						percentageSedentary, 
    						ActivityClassifier.getActiveEpochs(), ActivityClassifier.getInactiveEpochs(), ActivityClassifier.getActiveEpochs() + ActivityClassifier.getInactiveEpochs());
                	
                }
                
                
                // Saved for the next time-synced log.
                cadence = log.getCadence();
                radialAngle = log.getRadialAngle();
                
                trialNumber++;
                // Completion callback 131 is sent only after the last log in the map.
                if (trialNumber == logsByIndex.size()) {
                	String file = log.getFilePath();
                	CallbackMessage message = new CallbackMessage(131);
                    message.value = sessionId;
                    message.sessionNumber = sessionNumber;
                    message.name = file;
                    sendCallBackMsg(message.messageType,message);
                }

                algorithmOverrides = log.getAlgorithmMap();
        	} catch (SQLiteException se) {
				handleDatabaseError(se);
				return -1;
			} catch (Exception e) {
				handleFileError(e, log.getFilePath());
				return -1;
			}

         }

         System.out.print("DB DONE");
         // Reached both after all logs succeed and when the map is empty; either way 1 is
         // returned.
         handler.closeConnection();
         
         try {
			closeFiles();
		} catch (IOException e) {
			e.printStackTrace();
			logger.logInfo("The files could not be closed");
		}

         return 1;

	}
	
	/**
	 * Must only be called with non-empty buffers, since toArray2D sizes rows from element 0.
	 * Uncalibrated rows are inserted, calibrated rows are queued, and both buffers are then
	 * cleared for the next batch.
	 */
	private void flushBuffers(ShimmerSDLog log) {
		double[][] calibrated = toArray2D(calibratedSamples);
		double[][] uncalibrated = toArray2D(uncalibratedSamples);
		
		String[] userInfo = getChannelNames();
		handler.insertUncalibratedData(experimentName, userInfo, uncalibrated);
		handler.queueCalibratedSdData(experimentName, userInfo, calibrated);
		
		calibratedSamples.clear();
        uncalibratedSamples.clear();
	}

	private void appendSampleToBuffer(DataPacket objectCluster) {
		
		// Slots follow enabledChannels iteration order, matching the column order used when
		// writing.
		double[] calibratedValue = new double[enabledChannels.size()];
		double[] unCalibratedValue = new double[enabledChannels.size()];
		
		int n = 0;
		if (objectCluster != null) {
			Collection channelDetails = enabledChannels;
			ChannelDetails sensor_details;
			Iterator i = channelDetails.iterator();
			while (i.hasNext()) {
				sensor_details = (ChannelDetails) i.next();
				
				// Null channel entries are skipped, leaving trailing slots at 0.0.
				if (sensor_details != null) {
					calibratedValue[n] = objectCluster.getValue(sensor_details.objectClusterName, CalibrationType.CAL.toString());
							unCalibratedValue[n] = objectCluster.getValue(sensor_details.objectClusterName, CalibrationType.UNCAL.toString());
					n++;
				}
			}
		} else {
			// A null packet still appends a row of zeros to both buffers.
			logger.logInfo("appendSampleTobuffer() + ObjectCluster is Null");
			DebugLogger.dumpStack();
		}
		
		calibratedSamples.add(calibratedValue);
		uncalibratedSamples.add(unCalibratedValue);
	}
	
	@Override
	protected final void processMsgFromCallback(CallbackMessage2 msg){

	}
	
	/**
	 * Width comes from the first row and each row is copied at that width; an empty list throws
	 * IndexOutOfBoundsException.
	 */
	private static double[][] toArray2D(List list) {
		double[][] result = new double[list.size()][((double[]) list.get(0)).length];
		
		for (int i = 0; i < list.size(); i++) {
			System.arraycopy(list.get(i), 0, result[i], 0, ((double[]) list.get(0)).length);
		}
		return result;
	}
	
	private void sendProgressUpdate(String trialName, long progress) {
        // Type 130 carries the progress value, trial file path and session number.
        CallbackMessage message = new CallbackMessage(130);
		message.value = progress;
		message.name = trialName;
		message.sessionNumber = sessionNumber;
		sendCallBackMsg(message.messageType,message);		
		logger.logInfo("SENDIIINNNGGG UPDATE!!!!! ");
	}
	
	/**
	 * Closes every loaded log; an IOException from one log stops the remaining closes and
	 * propagates to the caller.
	 */
	private void closeFiles() throws IOException {
        Iterator logIt = logsByIndex.values().iterator();
        while (logIt.hasNext()) {
        	((ShimmerSDLog) logIt.next()).closeFile();
        }
		
	}
	 
	/**
	 * Type 133 names the failing file path; the connection and all files are closed before the
	 * callback is sent.
	 */
	private void handleFileError(Exception exception, String trialName) {
		exception.printStackTrace();

	    CallbackMessage message = new CallbackMessage(133);
	    message.deviceName = deviceName;
	    message.name = trialName;
	    message.value = sessionNumber;
	    message.errorMessage = exception.getMessage();
	    handler.closeConnection();
	    try {
			closeFiles();
		} catch (IOException e1) {
			e1.printStackTrace();
			logger.logInfo("The files could not be closed");
		}
		sendCallBackMsg(message.messageType,message);
		return;
	}
	
	private void handleDatabaseError(Exception exception) {
		exception.printStackTrace();

	    // Type 132 names the session as user_device.sessionNumber, e.g. "u_dev.3".
	    CallbackMessage message = new CallbackMessage(132);
	    message.deviceName = deviceName;
	    message.name = dockUserName + "_" + deviceName + "." + sessionNumber;
	    message.value = sessionNumber;
	    message.errorMessage = exception.getMessage();
	    handler.closeConnection();
	    try {
			closeFiles();
		} catch (IOException e1) {
			e1.printStackTrace();
			logger.logInfo("The files could not be closed");
		}
		sendCallBackMsg(message.messageType,message);
		return;
	}

}
