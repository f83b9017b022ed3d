/*
 * Filters recorded sensor data and derives heart rate, inter-beat intervals and orientation
 * quaternions from it, writing the results back into the session tables of a SQLite database. The
 * constructor opens a handler on the configured database file and registers one progress entry per
 * channel group. run() then handles each group in turn. It adds any missing output columns, splits
 * the recording into the segments returned by the database and feeds each segment in chunks to
 * processSegment, which reads, filters, runs the algorithms and writes back. Afterwards run()
 * records the filter and algorithm settings and units used; if a group hits a SQLite error, its
 * partial output and settings are removed and the error is reported for that group only.
 */
package com.elvazo.dataprocessing;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.algorithms.SignalFilter;
import com.elvazo.algorithms.ecgtohr.DetectionSeries;
import com.elvazo.algorithms.ecgtohr.PeakDetector;
import com.elvazo.algorithms.ppg.HeartRateEstimator;
import com.elvazo.algorithms.regression.RegressionSamples;
import com.elvazo.algorithms.orientation.OrientationFilter;
import com.elvazo.algorithms.orientation.Rotation;
import com.elvazo.consensys.common.SettingsDefaults;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.progress.FileProgress;
import com.elvazo.progress.ProcessResult;
import com.elvazo.progress.ProcessType;
import com.elvazo.session.ChannelInfo;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.session.ConnectionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JOptionPane;

public final class DataFilterTask implements Runnable {
	/**
	 * Two lists from getIterationRanges: start row indexes at position 0 and end row indexes at
	 * position 1, paired by position. Reset to null for every group so the error handler can tell
	 * whether reading had begun.
	 */
	private List segmentBounds;
	/**
	 * The filter and algorithm objects below are rebuilt on every processSegment call, so none of
	 * their internal state carries from one chunk to the next.
	 */
	private SignalFilter filter;
	private PeakDetector ecgAlgorithm;
	private HeartRateEstimator ppgAlgorithm;
	private OrientationFilter orientationFilter6;
	private OrientationFilter orientationFilter9;
	private List channelGroups;
	
	private String dbName;
	private DatabaseHandler database;
	private ProgressMonitor monitor;
	
	public DataFilterTask(ProgressMonitor p, String dbName, List groups){
		super();
		this.monitor = p;
		this.channelGroups = groups;
		this.dbName = dbName;
		// The database file name is looked up from the monitor's settings using the logical name,
		// and both are handed to the handler.
		String fileName = p.settings.getDatabaseName(dbName);
		this.database = new DatabaseHandler(this.dbName,fileName);
		// The result must exist before the loop below fills its per-file progress map.
		monitor.result = new ProcessResult(ProcessType.FILTER_AND_ALGORITHMS);
		for(int i = 0; i < channelGroups.size(); i++){
			// The key is deviceId.sessionId.connectionLabel; run() rebuilds the same string, so
			// updateProgress and reportError can find this entry.
			String term = ((ChannelGroup)channelGroups.get(i)).deviceId+"."+((ChannelGroup)channelGroups.get(i)).sessionId+"."+((ChannelGroup)channelGroups.get(i)).connectionType.getLabel();
			monitor.result.fileProgress.put(term, new FileProgress());
		}
		monitor.result.start();
	}
	
	@Override
	public final void run() {
		String termForJSlider = "";
		try{
			// Version refresh and table creation run once before any group, so the inserts after
			// each group find their tables; a failure here lands in the outer catch.
			database.refreshVersion();
			database.createFiltersTable();
    		database.createEcgPpgToHrTable();
    		database.createImuToQuaternionTable();
    		for(int i = 0; i < channelGroups.size(); i++){
        		ChannelGroup group = (ChannelGroup)channelGroups.get(i);
        		List info = group.selectedChannels;
        		String tableName = group.tableName;
        		String deviceId = group.deviceId;
        		int sessionId = group.sessionId;
        		ConnectionType connType = group.connectionType;
        		boolean MPU9250 = group.mpu9250;
        		termForJSlider = deviceId+"."+sessionId+"."+connType.getLabel();
        		// Leaving this null until getIterationRanges succeeds means a failure while
        		// checking or adding columns skips the data cleanup in the catch.
        		segmentBounds = null;
        		try{
        			//Checks whether the selected sensors were enabled in the file
        			for(int j = 0; j < info.size(); j++){
        				if(!database.hasEnabledSensor(tableName, connType, ((ChannelInfo)info.get(j)).channelName)){
        					//Then creates the channel where data will be stored
        					database.addColumnToTable(DatabaseHandler.getTableName(tableName, CalibrationType.CAL, connType), ((ChannelInfo)info.get(j)).channelName, " REAL ");
        				}
        			}
        			//Obtains the filter sampling rate
        			double samplingRate = database.getSampleRate(tableName, sessionId, connType);
        			//Obtains the timestamp gaps
        			segmentBounds = database.getIterationRanges(tableName, sessionId, connType);
        			
        			// Each segment is an inclusive row range; the number of segments becomes the
        			// total step count shown for this file.
        			List startBounds = (List)segmentBounds.get(0);
        			List endBounds = (List)segmentBounds.get(1);
        			int numOfSegments = startBounds.size();
        			((FileProgress)monitor.result.fileProgress.get(termForJSlider)).totalSteps = numOfSegments;
        			int chunkSize;
        			for(int j = 0; j < numOfSegments; j++){
        				int segmentSize = ((Integer)endBounds.get(j)).intValue()-((Integer)startBounds.get(j)).intValue();
        				// chunkSize is the inclusive row count; e.g. start 0, end 2500 gives
        				// segmentSize 2500 and chunkSize 2501.
        				chunkSize = segmentSize+1;
        				int r;
        				// Full chunks of CHUNK_SIZE rows (start r through r + CHUNK_SIZE - 1) run
        				// while a whole chunk still fits before the segment end. If CHUNK_SIZE
        				// were 1000, with start 0 and end 2500 the bound is 1501, so chunks start
        				// at r = 0 and r = 1000 and the loop leaves r = 2000.
        				for(r = ((Integer)startBounds.get(j)).intValue(); r < ((Integer)startBounds.get(j)).intValue()+chunkSize-ProgressMonitor.CHUNK_SIZE; r += ProgressMonitor.CHUNK_SIZE){
        					processSegment(tableName, group, r, ProgressMonitor.CHUNK_SIZE-1, samplingRate, chunkSize, termForJSlider, connType, MPU9250);
        				}
        				// The remaining rows run from r to the segment end; in the example above
        				// end = 2500 - 2000 = 500, so one last call covers rows 2000 to 2500.
        				int end = ((Integer)endBounds.get(j)).intValue()-r;
        				if(end > 0){
        					processSegment(tableName, group, r, end, samplingRate, end, termForJSlider, connType, MPU9250);
        				}
        			}
        			//Records the filter and algorithm settings that were used
        			List newChannelNames = new ArrayList();
        			for(int j = 0; j < group.outputChannels.size(); j++){
        				OutputChannel chan = (OutputChannel)group.outputChannels.get(j);
        				newChannelNames.add(chan.channelName);
        				String units = database.getUnitsForSensor(chan.channelName);
        				// The second cutoff is stored only when two cutoff frequencies are given;
        				// otherwise -1 is written in its place.
        				double freqCutOff = (chan.cutOffFrequencies.length == 2 ? chan.cutOffFrequencies[1] : -1);
        				// A settings row is inserted only when no matching one exists (id <= 0),
        				// so reprocessing with the same settings adds no duplicate rows or units.
        				if(database.getFilterId(tableName, sessionId, chan.channelName, chan.newChannelName, chan.filterType, chan.samplingRate, chan.cutOffFrequencies[0], freqCutOff, chan.numberOfTaps) <= 0){
        					database.insertFilter(tableName, sessionId, chan.channelName, chan.newChannelName, chan.filterType, chan.samplingRate, chan.cutOffFrequencies[0], freqCutOff, chan.numberOfTaps, group.connectionType);
        					database.insertUnit(chan.newChannelName, units);
        				}
        			}
        			for(int j = 0; j < group.algorithmConfigs.size(); j++){
        				AlgorithmConfig config = (AlgorithmConfig)group.algorithmConfigs.get(j);
        				if(config instanceof EcgConfig){
        					int filterId = -1;
        					// Picks the filter of an output channel whose algorithmIndexes
        					// contains 0. If several match, the last one wins; if none matches,
        					// filterId stays -1.
        					for(int h = 0; h < group.outputChannels.size(); h++){
        						OutputChannel chan = (OutputChannel)group.outputChannels.get(h);
        						if(chan.algorithmIndexes.contains(0)){
        							double freqCutOff = (chan.cutOffFrequencies.length == 2 ? chan.cutOffFrequencies[1] : -1);
        							filterId = database.getFilterId(tableName, sessionId, chan.channelName, chan.newChannelName, chan.filterType, chan.samplingRate, chan.cutOffFrequencies[0], freqCutOff, chan.numberOfTaps);
        						}
        					}
        					String csgChannelName = ((ChannelInfo)((EcgConfig)config).inputChannels.get("Ecg_Channel")).channelName;
        					String hrPlottingChannelName = ((ChannelInfo)((EcgConfig)config).outputChannels.get("Ecg_Processed_Channel")).channelName;
        					String tnPlottingChannelName = ((ChannelInfo)((EcgConfig)config).outputChannels.get("Ecg_IBI_Processed_Channel")).channelName;
        					double threshAlg_Thresh = ((EcgConfig)config).threshold;
        					int avgHrAlg_Shift = ((EcgConfig)config).averageShift;
        					int ecgHrAlg_Def_Hr = ((EcgConfig)config).defaultHeartRate;
        					// Algorithm type 0 marks ECG here, and 1 marks PPG in the branch
        					// below; only the ECG row is linked to a filter id.
        					database.insertEcgPpgToHRWithFilter(tableName, sessionId, csgChannelName, hrPlottingChannelName, 0, threshAlg_Thresh, avgHrAlg_Shift, ecgHrAlg_Def_Hr, filterId, group.connectionType);
        					database.insertUnit(hrPlottingChannelName, "BPM");
        					database.insertUnit(tnPlottingChannelName, "ms");
        				}else if(config instanceof PpgConfig){
        					String csgChannelName = ((ChannelInfo)((PpgConfig)config).inputChannels.get("Ppg_Channel")).channelName;
        					String hrPlottingChannelName = ((ChannelInfo)((PpgConfig)config).outputChannels.get("PPg_Processed_Channel")).channelName;
        					String tnPlottingChannelName = ((ChannelInfo)((PpgConfig)config).outputChannels.get("Ppg_IBI_Processed_Channel")).channelName;
        					double threshAlg_Thresh = ((PpgConfig)config).threshold;
        					int avgHrAlg_Shift = ((PpgConfig)config).averageShift;
        					int ppgHrAlg_Def_Hr = ((PpgConfig)config).defaultHeartRate;
        					database.insertEcgPpgToHR(tableName, sessionId, csgChannelName, hrPlottingChannelName, 1, threshAlg_Thresh, avgHrAlg_Shift, ppgHrAlg_Def_Hr, group.connectionType);
        					database.insertUnit(hrPlottingChannelName, "BPM");
        					database.insertUnit(tnPlottingChannelName, "ms");
        				}else if(config instanceof ImuConfig){
        					int sensorType = ((ImuConfig)config).sensorType;
        					String qOneName = ((ChannelInfo)((ImuConfig)config).outputChannels.get("Q1_Processed_Channel")).channelName;
        					String qTwoName = ((ChannelInfo)((ImuConfig)config).outputChannels.get("Q2_Processed_Channel")).channelName;
        					String qThreeName = ((ChannelInfo)((ImuConfig)config).outputChannels.get("Q3_Processed_Channel")).channelName;
        					String qFourName = ((ChannelInfo)((ImuConfig)config).outputChannels.get("Q4_Processed_Channel")).channelName;
        					int numOfDim = ((ImuConfig)config).numberOfDimensions;
        					double Gyro_On_Time = ((ImuConfig)config).gyroOnTime;
        					double Max_Magnitude = ((ImuConfig)config).maxMagnitude;
        					double Min_Magnitude = ((ImuConfig)config).minMagnitude;
        					double Max_SD = ((ImuConfig)config).maxSd;
        					double Min_SD = ((ImuConfig)config).minSd;
        					double beta = ((ImuConfig)config).beta;
        					database.insertIMUToQuaternion(tableName, sessionId, sensorType, qOneName, qTwoName, qThreeName, qFourName, numOfDim, Gyro_On_Time, Max_Magnitude, Min_Magnitude, Max_SD, Min_SD, beta, group.connectionType);
        					database.insertUnit(qOneName, "no_units");
        					database.insertUnit(qTwoName, "no_units");
        					database.insertUnit(qThreeName, "no_units");
        					database.insertUnit(qFourName, "no_units");
        				}
        			}
        		}catch(SQLiteException e){
        			e.printStackTrace();
        			// The handler and the group's state are taken into locals so the cleanup below
        			// works on the group that failed.
        			DatabaseHandler databaseHandler = database;
        			List bounds = segmentBounds;
        			ChannelGroup config = group;
        			List selectedChannels = info;
        			try{
        				// Cleanup runs only once segment ranges were read, that is, once data may
        				// have been written for this group.
        				if(bounds != null){
        					// Clears the data of the group's selected channels, then removes
        					// algorithm and filter setting rows that may already have been stored
        					// for its outputs.
        					databaseHandler.deleteChannelData(tableName, sessionId, SettingsDefaults.toChannelNames(selectedChannels), connType, false);
        					for(int j = 0; j < config.algorithmConfigs.size(); j++){
        						AlgorithmConfig algConfig = (AlgorithmConfig)config.algorithmConfigs.get(j);
        						if(algConfig instanceof EcgConfig){
        							String hrChannelName = ((ChannelInfo)((EcgConfig)algConfig).outputChannels.get("Ecg_Processed_Channel")).channelName;
        							databaseHandler.deleteEcgPpgToHRByChannel(tableName, sessionId, hrChannelName);
        						}else if(algConfig instanceof PpgConfig){
        							String hrChannelName = ((ChannelInfo)((PpgConfig)algConfig).outputChannels.get("PPg_Processed_Channel")).channelName;
        							databaseHandler.deleteEcgPpgToHRByChannel(tableName, sessionId, hrChannelName);
        						}else if(algConfig instanceof EmgConfig){
        							String repsChannelName = ((ChannelInfo)((EmgConfig)algConfig).outputChannels.get("Emg_Processed_Channel")).channelName;
        						}else if(algConfig instanceof ImuConfig){
        							String qOneName = ((ChannelInfo)((ImuConfig)algConfig).outputChannels.get("Q1_Processed_Channel")).channelName;
        							String qTwoName = ((ChannelInfo)((ImuConfig)algConfig).outputChannels.get("Q2_Processed_Channel")).channelName;
        							String qThreeName = ((ChannelInfo)((ImuConfig)algConfig).outputChannels.get("Q3_Processed_Channel")).channelName;
        							String qFourName = ((ChannelInfo)((ImuConfig)algConfig).outputChannels.get("Q4_Processed_Channel")).channelName;
        							databaseHandler.deleteIMUToQuaternion(tableName, sessionId, qOneName, qTwoName, qThreeName, qFourName);
        						}
        					}
        					// Only renamed outputs have filter rows to remove; an empty new name
        					// means the output overwrote its source channel.
        					for(int j = 0; j < config.outputChannels.size(); j++){
        						String outeName = ((OutputChannel)config.outputChannels.get(j)).newChannelName;
        						if(!outeName.equals("")){
        							databaseHandler.deleteFiltersByChannel(tableName, sessionId, outeName);
        						}
        					}
        				}
        			}catch(SQLiteException e1){
        				e1.printStackTrace();
        				JOptionPane.showMessageDialog(null, "There was an uxpected problem with the database", "Error", JOptionPane.ERROR_MESSAGE);
        			}
        			// Reached whether or not the cleanup succeeded, so the group is always marked
        			// as failed and the loop goes on to the next group.
        			monitor.reportError(termForJSlider);
        		}catch(Exception e){
        			e.printStackTrace();
        			monitor.reportError(termForJSlider);
        		}
        	}
    		// The database is closed and the monitor finished once, after every group has been
    		// tried, including groups that failed.
    		database.close();
    		monitor.finish();
		}catch(SQLiteException e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "There was a problem opening the database", "Error", JOptionPane.ERROR_MESSAGE);
			// Closing is guarded separately so finish() still runs if close throws.
			try{
				database.close();
			}catch(Exception e1){
				e1.printStackTrace();
			}
			monitor.finish();
		}
	}
	
	/**
	 * Reads rows startIndex through startIndex + numberOfSamples of the group's data channels from
	 * the SD or Bluetooth table, then filters, runs each configured algorithm and writes the
	 * results back starting at startIndex. Progress is reported at four fixed stages, 1 to 4.
	 */
	private void processSegment(String tableName, ChannelGroup group, int startIndex, int numberOfSamples, double samplingRate, int segmentSize, String term, ConnectionType ct, boolean mpu9250uk) throws SQLiteException{
		HashMap data;
		// Insertion order is kept, so the channel names and value arrays built at the end stay
		// paired in the order the outputs were produced.
		LinkedHashMap filteredData = new LinkedHashMap();
		List channels = group.dataChannels;
		if(ct == ConnectionType.SD){
			// The column list comes from group.dataChannels, which must include every filter
			// source, algorithm input and "TimeStamp" used below.
			data = database.getSdDataRows(tableName, SettingsDefaults.toChannelNames(channels), startIndex, startIndex + numberOfSamples);
		}else{
			data = database.getBtDataRows(tableName, SettingsDefaults.toChannelNames(channels), startIndex, startIndex + numberOfSamples);
		}
		monitor.updateProgress(term,1,0,0);
		/** Easy Filtering **/
    	for(int j = 0; j < group.outputChannels.size(); j++){
    		OutputChannel c = (OutputChannel)group.outputChannels.get(j);
    		filter = new SignalFilter(c.filterType,samplingRate,c.cutOffFrequencies,c.numberOfTaps);
    		double[] result = filter.filterData((double[])data.get(c.channelName));
    		//If filtered data is renamed
    		if(c.newChannelName != null && !c.newChannelName.equals("")){
    			filteredData.put(c.newChannelName, result);
    		}else{
    			data.put(c.channelName, result);
    		}
    	}
    	System.out.println("Data filtered");
		
    	monitor.updateProgress(term,2,0,0);
    	/** Algorithms **/
    	double[] ecgHr, ecgT, ppgHr, ppgX;
    	Rotation rotation;
    	DetectionSeries ecgDecetionSeries;
    	RegressionSamples sampleSeries;
    	for(int j = 0; j < group.algorithmConfigs.size(); j++){
    		AlgorithmConfig config = (AlgorithmConfig)group.algorithmConfigs.get(j);
    		if(config instanceof EcgConfig){
    			System.out.println("Before ecg alg");
    			// A new detector per chunk means peak detection starts fresh at each chunk
    			// boundary.
    			ecgAlgorithm = new PeakDetector(samplingRate);
    			double[] timeStamp = (double[])data.get("TimeStamp");
    			double[] ecg = (double[])data.get(((ChannelInfo)config.inputChannels.get("Ecg_Channel")).channelName);
    			//Runs ecg algorithm
    			ecgDecetionSeries = ecgAlgorithm.processAll(ecg,timeStamp);
    			// Rates feed the processed heart-rate channel and intervals feed the
    			// inter-beat-interval channel.
    			ecgT = ecgDecetionSeries.rates;
    			ecgHr = ecgDecetionSeries.intervals;
    			ppgX = ecgDecetionSeries.peakTimes;
    			//Stores hr data to be plotted
    			filteredData.put(((ChannelInfo)config.outputChannels.get("Ecg_Processed_Channel")).channelName, ecgT);
    			//Stores inter-beat intervals to be plotted
    			filteredData.put(((ChannelInfo)config.outputChannels.get("Ecg_IBI_Processed_Channel")).channelName, ecgHr);
    			System.out.println("after ecg alg");
    		}else if(config instanceof PpgConfig){
    			// The estimator is seeded with the configured default heart rate for every chunk.
    			ppgAlgorithm = new HeartRateEstimator(samplingRate, ((PpgConfig)config).defaultHeartRate);
    			double[] timeStamp = (double[])data.get("TimeStamp");
    			double[] ppg = (double[])data.get(((ChannelInfo)config.inputChannels.get("Ppg_Channel")).channelName);
    			//Runs Ppg algorithm
    			sampleSeries = ppgAlgorithm.addSamples(ppg, timeStamp);
    			// Estimated values go to the processed heart-rate channel and the error series to
    			// the IBI channel.
    			ppgHr = sampleSeries.values;
    			ppgX = sampleSeries.errors;
    			//Stores hr data to be plotted
    			filteredData.put(((ChannelInfo)config.outputChannels.get("PPg_Processed_Channel")).channelName, ppgHr);
    			//Stores inter-beat intervals to be plotted
    			filteredData.put(((ChannelInfo)config.outputChannels.get("Ppg_IBI_Processed_Channel")).channelName, ppgX);
    		}else if(config instanceof EmgConfig){
    			//No algorithm is run for EMG
    		}else if(config instanceof ImuConfig){
    			// 2 uses accelerometer and gyroscope only (updateImu). 3 adds the magnetometer
    			// (updateWithMag). Any other value writes no quaternions.
    			if(((ImuConfig)config).numberOfDimensions == 2){
    				double[] x = (double[])data.get(((ChannelInfo)config.inputChannels.get("Acc_X_Channel")).channelName);
    				double[] y = (double[])data.get(((ChannelInfo)config.inputChannels.get("Acc_Y_Channel")).channelName);
    				double[] z = (double[])data.get(((ChannelInfo)config.inputChannels.get("Acc_Z_Channel")).channelName);
    				double[] gyroX, gyroY, gyroZ;
    				// The flag chooses which gyroscope channel set is read; the two branches
    				// differ only in these keys.
    				if(mpu9250uk){
    					gyroX = (double[])data.get(((ChannelInfo)config.inputChannels.get("MPU9250_GYRO_X")).channelName);
    					gyroY = (double[])data.get(((ChannelInfo)config.inputChannels.get("MPU9250_GYRO_Y")).channelName);
    					gyroZ = (double[])data.get(((ChannelInfo)config.inputChannels.get("MPU9250_GYRO_Z")).channelName);
    				}else{
    					gyroX = (double[])data.get(((ChannelInfo)config.inputChannels.get("MPU9150_GYRO_X")).channelName);
    					gyroY = (double[])data.get(((ChannelInfo)config.inputChannels.get("MPU9150_GYRO_Y")).channelName);
    					gyroZ = (double[])data.get(((ChannelInfo)config.inputChannels.get("MPU9150_GYRO_Z")).channelName);
    				}
    				// Output arrays take the length of the accelerometer X array, and the loop
    				// indexes every other input by the same r, so all inputs must be at least that
    				// long.
    				double[] q1 = new double[x.length];
    				double[] q2 = new double[x.length];
    				double[] q3 = new double[x.length];
    				double[] q4 = new double[x.length];
    				// The time step is one sample period; at 512 Hz it is 1/512, about 0.00195 s.
    				// The filter is rebuilt per chunk, so orientation estimation restarts at each
    				// chunk.
    				orientationFilter6 = new OrientationFilter(((ImuConfig)config).beta, 1.0/samplingRate, ((ImuConfig)config).maxMagnitude, ((ImuConfig)config).minMagnitude, ((ImuConfig)config).maxSd, ((ImuConfig)config).minSd);
    				for(int r = 0; r < x.length; r++){
    					//Gyroscope values are converted from degrees to radians
    					rotation = orientationFilter6.updateImu(x[r], y[r], z[r], gyroX[r] * 0.017453292519943295, gyroY[r] * 0.017453292519943295, gyroZ[r] * 0.017453292519943295);
    					// Quaternion components are stored as W, X, Y, Z into Q1 to Q4.
    					q1[r] = rotation.getW();
    					q2[r] = rotation.getX();
    					q3[r] = rotation.getY();
    					q4[r] = rotation.getZ();
    				}
    				filteredData.put(((ChannelInfo)config.outputChannels.get("Q1_Processed_Channel")).channelName, q1);
    				filteredData.put(((ChannelInfo)config.outputChannels.get("Q2_Processed_Channel")).channelName, q2);
    				filteredData.put(((ChannelInfo)config.outputChannels.get("Q3_Processed_Channel")).channelName, q3);
    				filteredData.put(((ChannelInfo)config.outputChannels.get("Q4_Processed_Channel")).channelName, q4);
    			}else if(((ImuConfig)config).numberOfDimensions == 3){
    				double[] x = (double[])data.get(((ChannelInfo)config.inputChannels.get("Acc_X_Channel")).channelName);
    				double[] y = (double[])data.get(((ChannelInfo)config.inputChannels.get("Acc_Y_Channel")).channelName);
    				double[] z = (double[])data.get(((ChannelInfo)config.inputChannels.get("Acc_Z_Channel")).channelName);
    				double[] gyroX, gyroY, gyroZ, magX, magY, magZ;
    				// The same flag also selects the magnetometer channel set that is used with
    				// each gyroscope.
    				if(mpu9250uk){
    					gyroX = (double[])data.get(((ChannelInfo)config.inputChannels.get("MPU9250_GYRO_X")).channelName);
    					gyroY = (double[])data.get(((ChannelInfo)config.inputChannels.get("MPU9250_GYRO_Y")).channelName);
    					gyroZ = (double[])data.get(((ChannelInfo)config.inputChannels.get("MPU9250_GYRO_Z")).channelName);
    					magX = (double[])data.get(((ChannelInfo)config.inputChannels.get("LSM303AHTR_MAG_X")).channelName);
    					magY = (double[])data.get(((ChannelInfo)config.inputChannels.get("LSM303AHTR_MAG_Y")).channelName);
    					magZ = (double[])data.get(((ChannelInfo)config.inputChannels.get("LSM303AHTR_MAG_Z")).channelName);
    				}else{
    					gyroX = (double[])data.get(((ChannelInfo)config.inputChannels.get("MPU9150_GYRO_X")).channelName);
    					gyroY = (double[])data.get(((ChannelInfo)config.inputChannels.get("MPU9150_GYRO_Y")).channelName);
    					gyroZ = (double[])data.get(((ChannelInfo)config.inputChannels.get("MPU9150_GYRO_Z")).channelName);
    					magX = (double[])data.get(((ChannelInfo)config.inputChannels.get("LSM303DLHC_MAG_X")).channelName);
    					magY = (double[])data.get(((ChannelInfo)config.inputChannels.get("LSM303DLHC_MAG_Y")).channelName);
    					magZ = (double[])data.get(((ChannelInfo)config.inputChannels.get("LSM303DLHC_MAG_Z")).channelName);
    				}
    				double[] q1 = new double[x.length];
    				double[] q2 = new double[x.length];
    				double[] q3 = new double[x.length];
    				double[] q4 = new double[x.length];
    				orientationFilter9 = new OrientationFilter(((ImuConfig)config).beta, 1.0/samplingRate, ((ImuConfig)config).maxMagnitude, ((ImuConfig)config).minMagnitude, ((ImuConfig)config).maxSd, ((ImuConfig)config).minSd);
    				for(int r = 0; r < x.length; r++){
    					//Gyroscope values are converted from degrees to radians
    					rotation = orientationFilter9.updateWithMag(x[r], y[r], z[r], gyroX[r] * 0.017453292519943295, gyroY[r] * 0.017453292519943295, gyroZ[r] * 0.017453292519943295,magX[r], magY[r], magZ[r]);
    					q1[r] = rotation.getW();
    					q2[r] = rotation.getX();
    					q3[r] = rotation.getY();
    					q4[r] = rotation.getZ();
    				}
    				filteredData.put(((ChannelInfo)config.outputChannels.get("Q1_Processed_Channel")).channelName, q1);
    				filteredData.put(((ChannelInfo)config.outputChannels.get("Q2_Processed_Channel")).channelName, q2);
    				filteredData.put(((ChannelInfo)config.outputChannels.get("Q3_Processed_Channel")).channelName, q3);
    				filteredData.put(((ChannelInfo)config.outputChannels.get("Q4_Processed_Channel")).channelName, q4);
    			}
    		}
    	}
    	monitor.updateProgress(term,3,0,0);
    	/** Store Data **/
    	//filteredData now contains the filtered and calculated information
    	int index = 0;
    	// The map is flattened into parallel name and value arrays for the bulk update.
    	String[] chan = new String[filteredData.size()];
    	double[][] values = new double[filteredData.size()][];
    	Iterator iterator = filteredData.keySet().iterator();
    	while(iterator.hasNext()){
    		String key = (String)iterator.next();
    		chan[index] = key;
    		values[index] = (double[])filteredData.get(key);
    		index++;
    	}
    	// Rows are updated from startIndex on, which places each written array over the rows it
    	// was read from.
    	if(ct == ConnectionType.SD){
    		database.updateSdChannels(tableName, chan, startIndex, values);
    	}else{
    		database.updateBtChannels(tableName, chan, startIndex, values);
    	}
    	// The final stage passes the chunk's sample count together with segmentSize, which for
    	// full chunks is the whole segment's row count.
    	monitor.updateProgress(term,4,numberOfSamples,segmentSize);
	}
}
