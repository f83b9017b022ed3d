/*
 * Estimates a real-time timestamp for each Bluetooth packet from the gap between the packet's own
 * timestamp and its calibrated "Timestamp" sample. While training, each packet's offset goes into
 * a RollingOffsetWindow whose size initialize() sets to sampling rate times training period. Once
 * that window is full, the smallest offset in it is subtracted from the packet timestamp. The
 * result is written through addData and also appended to the packet's five parallel channel
 * arrays. The training period can be set in seconds or by combo-box index, and initialize() must
 * run again before a new period changes the window size.
 */
package com.elvazo.algorithms.timesync;

import com.elvazo.algorithms.AlgorithmInfo;
import com.elvazo.algorithms.AlgorithmResult;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ChannelSample;
import com.elvazo.driver.SensorGroup;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.AlgorithmGroup;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ConfigOption;
import com.elvazo.driverUtilities.ConfigOptionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public final class BluetoothTimeSyncAlgorithm extends TimeSyncAlgorithm {
	
	private transient RollingOffsetWindow offsetStats; 
	private int trainingPeriod = 15; 
	/**
	 * Labels and values match by index, so combo-box index 2 shows "30" and sets 30 seconds.
	 */
	private static String[] TRAINING_PERIOD_LABELS = {"10" ,"15", "30", "60"};
	private static Integer[] TRAINING_PERIOD_VALUES = {10, 15, 30, 60};
	
	private static final ConfigOption TRAINING_PERIOD_CONFIG = new ConfigOption( "Training-period(s)", null, 
			TRAINING_PERIOD_LABELS, 
			TRAINING_PERIOD_VALUES,
			ConfigOptionType.COMBOBOX, null);
	
	/**
	 * Places the time-sync group under REALTIME_SYNC_INFO and exposes only the combo-box key for
	 * the training period.
	 */
	private static final AlgorithmGroup TIME_SYNC_SENSOR_CONFIG = new AlgorithmGroup(
			SensorGroup.TIME_SYNC.getLabel(), 
			Arrays.asList(REALTIME_SYNC_INFO),
			Arrays.asList("CMBX Training-period(s)"),
			(byte) 0);
	
	public BluetoothTimeSyncAlgorithm(ShimmerDevice device, AlgorithmInfo info) {
		super(device, info);
		initialiseDefaults();
	}	
	
	@Override
	public final void addConfigOptions() {
		this.configOptions.put("Training-period(s)", TRAINING_PERIOD_CONFIG);
		// The same option is registered under two keys. The plain key takes seconds, and the CMBX
		// key takes a combo-box index (see setSetting).
		this.configOptions.put("CMBX Training-period(s)", TRAINING_PERIOD_CONFIG);
	}

	@Override
	public final void registerGroup() {
		this.groups.put(SensorGroup.TIME_SYNC.ordinal(), TIME_SYNC_SENSOR_CONFIG);
	}	

	@Override
	public final void initialize() {
		System.out.println("BT Time Sync Algorithm Initializing");
		// Window size is the number of samples in one training period, truncated to int: 100 Hz
		// for 15 s gives a window of 1500 offsets.
		this.offsetStats = new RollingOffsetWindow( (int) (this.getSamplingRate() * this.trainingPeriod));
		this.initialized = true;
	}

	@Override
	public final void reset() {
		// Only the period returns to 15; the window keeps the size from the last initialize()
		// until that is called again.
		this.trainingPeriod = 15;
		if (this.offsetStats != null && this.offsetStats.statistics != null) {
			this.offsetStats.statistics.clear();
		}
	}
	
	@Override
	public final Object getSetting(String param) {
		Object value = null;
		switch(param) {
		case "Sampling Rate" : 
			value = this.getSamplingRate();
			break;
		case "Training-period(s)": 
			value = trainingPeriod;
			break;
		case "CMBX Training-period(s)": 
			// List.indexOf gives -1 when the plain key set a period other than 10, 15, 30 or 60.
			value = Arrays.asList(TRAINING_PERIOD_VALUES).indexOf(trainingPeriod);
			break;
		}
		return value;
	}

	@Override
	public final void setSetting(String param, Object value) {
		switch(param) {
		case "Sampling Rate" : 
			if (value instanceof String) {
				// An empty string leaves the rate unchanged; any other non-numeric string throws
				// NumberFormatException from Double.parseDouble.
				if(!((String) value).isEmpty()) {
					this.setSamplingRate(Double.parseDouble((String)value));
				}
			} else if (value instanceof Double) {
				this.setSamplingRate((Double) value);
			}
			break;
		case "Training-period(s)": 
			if (value instanceof String) {
				// Any integer is accepted here, with no check against the listed periods.
				this.trainingPeriod = Integer.parseInt((String)value);
			} else if (value instanceof Integer) {
			  	this.trainingPeriod = (Integer) value;
			}
			break;
		case "CMBX Training-period(s)": 
			if (value instanceof Integer) {
				int comboBoxIndex = (Integer) value;
				// An index outside 0 to 3 is ignored and the period stays as it was; for example,
				// index 3 sets 60.
				if(comboBoxIndex >= 0 && TRAINING_PERIOD_VALUES.length > comboBoxIndex) {
			  		this.trainingPeriod = TRAINING_PERIOD_VALUES[comboBoxIndex];
				}
			}
			break;
		}
	}

	@Override
	public final Object getDefaultSetting(String param) {
		Object value = null;
		// The CMBX key has no default here and returns null.
		switch(param) {
		case "Sampling Rate" : 
			value = this.getSamplingRate();
			break;
		case "Training-period(s)": 
			value = 15;
			break;
		}
		return value;
	}


	@Override
	public final AlgorithmResult computeResult(DataPacket payload) {
		try {
			double realTimeStamp = Double.NaN;
			
			// Outside training no offset is recorded and the channel gets NaN.
			if (this.isTraining()) {
				ChannelSample timestampObject = DataPacket.findSample(payload.getSamples("Timestamp"), CalibrationType.CAL.toString());
				
				double shimmerTimeStamp = payload.timestamp;
				if (timestampObject == null && shimmerTimeStamp != 0) {
					throw(new Exception("Timestamp (Shimmer/System) not found in object cluster"));
				}
				double systemTimeStamp = timestampObject.timestamp;
				
				// The offset is device time minus system time: 5000 - 4990 adds 10.
				offsetStats.statistics.addValue(shimmerTimeStamp - systemTimeStamp);
				
				// A windowed DescriptiveStatistics keeps only the newest windowSize values, so
				// once the window is full N stays equal to windowSize and every later packet uses
				// the window minimum. With a minimum of 8, for example, 5000 becomes 4992.
				if (offsetStats.statistics.getN() == offsetStats.windowSize) {
					// Once the window is full, apply the smallest offset
					realTimeStamp = shimmerTimeStamp - offsetStats.statistics.getMin();
				} else {
					// Until the window fills, the value is lastEstimate, which starts as NaN.
					realTimeStamp =	offsetStats.lastEstimate; 
				}
			} 
			// object cluster
			payload.addData("Realtime_Sync", CalibrationType.CAL, "ms", realTimeStamp);

			// payload pkArray
			String[] pkArrayAppended = new String[payload.names.length + 1];
			// Each copy is one slot longer than its source, which leaves the last index for the
			// new channel.
			String[] pkUnitsAppended = new String[payload.units.length + 1];
			String[] pkSrcArrayAppended = new String[payload.sources.length + 1];
			double[] pkCalDataAppended = new double[payload.calibratedData.length + 1];
			double[] pkUncalDataAppended = new double[payload.uncalibratedData.length + 1];
			
			System.arraycopy(payload.names, 0, pkArrayAppended, 0, payload.names.length);
			System.arraycopy(payload.units, 0, pkUnitsAppended, 0, payload.units.length);
			System.arraycopy(payload.sources, 0, pkSrcArrayAppended, 0, payload.sources.length);
			System.arraycopy(payload.calibratedData, 0, pkCalDataAppended, 0, payload.calibratedData.length);
			System.arraycopy(payload.uncalibratedData, 0, pkUncalDataAppended, 0, payload.uncalibratedData.length);
			
			// The new channel takes the last index of all five arrays, so names, units, sources
			// and data stay aligned. The value goes in the calibrated slot, as the channel is
			// registered, and the uncalibrated slot is NaN.
			pkArrayAppended[pkArrayAppended.length - 1] = "Realtime_Sync";
			pkUnitsAppended[pkUnitsAppended.length - 1] = "ms";
			pkSrcArrayAppended[pkSrcArrayAppended.length - 1] = "";
			pkCalDataAppended[pkCalDataAppended.length - 1] = realTimeStamp;
			pkUncalDataAppended[pkUncalDataAppended.length - 1] = Double.NaN;

			// All five arrays are replaced together so their lengths stay equal for anything
			// reading the packet later.
			payload.names = pkArrayAppended;
			payload.units = pkUnitsAppended;
			payload.sources = pkSrcArrayAppended;
			payload.calibratedData = pkCalDataAppended; 
			payload.uncalibratedData = pkUncalDataAppended;
			
			// The result wraps the same packet object, now extended.
			return new AlgorithmResult(resultType, payload, resultLabel);
		} catch (Exception ex) {
			// Any exception, including a missing timestamp sample, is printed and yields null, so
			// that packet gets no result.
			ex.printStackTrace();
			return null;
		}
		
	}
	@Override
	public final LinkedHashMap getConfigMap() {
		// No config map is kept; callers get null.
		return null;
	}

	@Override
	public final void setConfigMap(LinkedHashMap params) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public final List getOutputChannels(boolean addDefaults) {
		List<ChannelDetails> channels = super.getOutputChannels(addDefaults);
		// Timestamp_Sync is filtered out, so this algorithm advertises Realtime_Sync and any other
		// parent channels but not the tick-based channel.
		if (TIMESTAMP_SYNC_CONFIG != null) {
			List<ChannelDetails> timeSyncChannels = new ArrayList<ChannelDetails>();
			for (ChannelDetails channelDetails : channels) {
				if(!channelDetails.equals(TIMESTAMP_SYNC_CONFIG)) {
					timeSyncChannels.add(channelDetails);
				}
			}				
			return timeSyncChannels;
		} else {
			return channels;
		}
	}


}
