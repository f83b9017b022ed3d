/*
 * Receives offset and timestamp lists as one setting and fits them with an OffsetRegression. It
 * then converts each packet's uncalibrated system timestamp into milliseconds, falling back to the
 * device timestamp when the system one is missing. computeResult returns null until the pairs are
 * set and fitted, and also when the attached device is not a ShimmerBluetoothDevice or reports
 * sync skipped. The converted value goes to Realtime_Sync or Timestamp_Sync, and getOutputChannels
 * hides one of the two based on the device's timestamp-sync flag.
 */
package com.elvazo.algorithms.timesync;

import com.elvazo.algorithms.AlgorithmInfo;
import com.elvazo.algorithms.AlgorithmResult;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.SensorGroup;
import com.elvazo.driver.ShimmerBluetoothDevice;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.AlgorithmGroup;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driver.ChannelLabels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Converts packet timestamps with a regression fitted to offset/timestamp pairs passed in through
 * setSetting.
 */
public final class SdTimeSyncAlgorithm extends TimeSyncAlgorithm {

	/**
	 * Not serialized, and null until initialize() runs or the first pair setting arrives.
	 */
	private transient OffsetRegression pairRegression = null;
	private static final AlgorithmGroup SD_SENSOR_CONFIG = new AlgorithmGroup(
			SensorGroup.TIME_SYNC.getLabel(), 
			Arrays.asList(REALTIME_SYNC_INFO),
			Arrays.asList("Offset and Timestamp Pairs"),
			(byte) 0);

	public SdTimeSyncAlgorithm(ShimmerDevice device, AlgorithmInfo info) {
		super(device, info);
		initialiseDefaults();
	}
	
	/**
	 * No options are registered; the pairs arrive only through setSetting under "Offset and
	 * Timestamp Pairs".
	 */
	@Override
	public final void addConfigOptions() {
	}

	@Override
	public final void registerGroup() {
		this.groups.put(SensorGroup.TIME_SYNC.ordinal(), SD_SENSOR_CONFIG);
	}	
	
	@Override
	public final void initialize() {
		// Only the first call creates the regression and sets the SD connection type; later calls
		// keep the existing fit.
		if(this.pairRegression == null){
			this.pairRegression = new OffsetRegression();
			this.setConnectionType(ConnectionType.SD);
		}
		this.initialized = true;
	}

	/**
	 * Reset leaves the stored pairs and the fit in place.
	 */
	@Override
	public final void reset() {
		
	}
	
	/**
	 * Every key, including the pair key, reads back as null.
	 */
	@Override
	public final Object getSetting(String param) {
		return null;
	}

	@Override
	public final void setSetting(String param, Object value) {
		switch(param) {
		case "Offset and Timestamp Pairs": 
			if (value != null & value instanceof Collection) {
				// The list must hold the offsets list at index 0 and the timestamps list at index
				// 1; the regression keeps both by reference.
				ArrayList<ArrayList> offsetTimesampPairs = (ArrayList<ArrayList>)value; 
				// An empty list only prints an error and leaves any earlier fit in use.
				if(offsetTimesampPairs != null && !offsetTimesampPairs.isEmpty()){
					if(pairRegression == null){
						try {
							this.initialize();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					// The fit must follow the set: setOffsetsAndTimestamps clears ready, and only
					// fit() sets it again so computeResult can convert.
					pairRegression.setOffsetsAndTimestamps(offsetTimesampPairs);
					pairRegression.fit();
				} else {
					System.err.println(this.getClass().getSimpleName() + "\toffsetTimestampPairs are null");
				}
			}

		}
	}

	@Override
	public final Object getDefaultSetting(String param) {
		return null;
	}


	@Override
	public final AlgorithmResult computeResult(DataPacket payload) {
		
		// Nothing is processed while the device skips synchronisation
		boolean skipSync = true;
		// skipSync starts true, so a null or non-Bluetooth device makes every call return null.
		if(this.device != null && this.device instanceof ShimmerBluetoothDevice){
			skipSync = ((ShimmerBluetoothDevice)this.device).isSyncSkipped();
		} 
		if(skipSync){
			return null;
		}
		
		// Conversion also needs the algorithm enabled and a completed fit.
		if(this.isEnabled() && pairRegression != null && pairRegression.ready) {
			boolean usingSystemTimestamp = true;
			double timestamp = payload.getValue(ChannelLabels.SYSTEM_TIMESTAMP, CalibrationType.UNCAL.toString());
			// A NaN system timestamp is treated as absent, so the device timestamp is used and the
			// output defaults to Timestamp_Sync.
			if(Double.isNaN(timestamp)) {
				timestamp = payload.getValue(ChannelLabels.TIMESTAMP, CalibrationType.UNCAL.toString());
				usingSystemTimestamp = false;
			} 
			
			if(!Double.isNaN(timestamp)){
				// The conversion is (t - (slope*t + intercept)) / ticks per second * 1000: at 1000
				// ticks per second, t = 5000 with slope 0 and intercept 1000 gives 4000 ms.
				double realTimestamp = pairRegression.convertTimestamp(timestamp);
				
				if(!usingSystemTimestamp) {
					// Any offset above 1e9 selects the real-time channel
					for (Object offset : pairRegression.offsets) {
						if ((Double) offset > 1e9) {
							usingSystemTimestamp = true;
							break;
						}
					}
				}
				
				if(usingSystemTimestamp) {
					payload.addValue(REALTIME_SYNC_CONFIG, realTimestamp);
				} else {
					payload.addValue(TIMESTAMP_SYNC_CONFIG, realTimestamp);
				}
				// The result wraps the same packet object.
				return new AlgorithmResult(resultType, payload, resultLabel);
			}
		}
		// A packet with neither timestamp also gets null.
		return null;
	}
	
	@Override
	public final LinkedHashMap getConfigMap() {
		return null;
	}

	@Override
	public final void setConfigMap(LinkedHashMap params) {
	}

	@Override
	public final void setTimestamp(long timestamp){
		// The argument is ignored and the sync timestamp comes from the Bluetooth device; other
		// devices set nothing.
		if(this.device != null && this.device instanceof ShimmerBluetoothDevice){
			super.setTimestamp(((ShimmerBluetoothDevice)this.device).getSyncTimestamp());
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final List getOutputChannels(boolean addDefaults) {
		List<ChannelDetails> channels = super.getOutputChannels(addDefaults);
		// Before a fit this returns null rather than a list; with no regression yet, it falls
		// through to the filtering below.
		if(pairRegression != null && !pairRegression.ready) {
			return null;
		} else {
			ChannelDetails channelToRemove = null;
			if (this.device instanceof ShimmerBluetoothDevice) {
				ShimmerBluetoothDevice shimmer = (ShimmerBluetoothDevice)this.device;
				// Timestamp sync drops Timestamp_Sync, and otherwise Realtime_Sync is dropped; a
				// non-Bluetooth device keeps both.
				if (shimmer.isTimestampSync()) {
					channelToRemove = TIMESTAMP_SYNC_CONFIG;
				} else {
					channelToRemove = REALTIME_SYNC_CONFIG;
				}
			}
			if (channelToRemove != null) {
				List<ChannelDetails> timeSyncChannels = new ArrayList<ChannelDetails>();
				for (ChannelDetails channelDetails : channels) {
					if(!channelDetails.equals(channelToRemove)) {
						timeSyncChannels.add(channelDetails);
					}
				}				
				return timeSyncChannels;
			} else {
				return channels;
			}
		}
	}
	
}
