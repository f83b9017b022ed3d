/*
 * Shared base for the time-sync algorithms. It defines the Realtime_Sync (ms) and Timestamp_Sync
 * (Ticks) output channels and the single AlgorithmInfo that lists both. It also sets the defaults
 * each subclass inherits: a continuous algorithm that returns one object cluster and starts IDLE.
 */
package com.elvazo.algorithms.timesync;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmInfo;
import com.elvazo.algorithms.AlgorithmResultType;
import com.elvazo.algorithms.AlgorithmState;
import com.elvazo.algorithms.AlgorithmType;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDefaults;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.CalibrationType;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class TimeSyncAlgorithm extends Algorithm {

	public static final ChannelDetails REALTIME_SYNC_CONFIG = new ChannelDetails(
			"Realtime_Sync", "Realtime_Sync", 
			"RealTimeSync",
			"ms", Arrays.asList(CalibrationType.CAL), false, true);

	public static final ChannelDetails TIMESTAMP_SYNC_CONFIG = new ChannelDetails(
			"Timestamp_Sync", "Timestamp_Sync", 
			"TimeStampSync",
			"Ticks", Arrays.asList(CalibrationType.CAL), false, true);

	
	/**
	 * Takes the "Timestamp" channel as input and lists both sync channels as outputs.
	 */
	public static final AlgorithmInfo REALTIME_SYNC_INFO = new AlgorithmInfo(
			"Realtime_Sync", 
			"Realtime_Sync",
			Arrays.asList("Timestamp"),
			0L, 
			Arrays.asList(-200), 
			"ms", 
			Arrays.asList(REALTIME_SYNC_CONFIG, TIMESTAMP_SYNC_CONFIG));
	

	public static String algorithmName = "Time Sync Algorithm";
	
	public static final Map ALGORITHMS_BY_NAME; 
	static { 
	    Map aMap = new LinkedHashMap(); 
	    aMap.put("Realtime_Sync", REALTIME_SYNC_CONFIG); 
	    aMap.put("Timestamp_Sync", TIMESTAMP_SYNC_CONFIG); 
	    Collections.unmodifiableMap(aMap); 
	    Map bMap = new LinkedHashMap(); 
	    // Only REALTIME_SYNC_INFO goes into the exported map, so the factory builds one time-sync
	    // algorithm per device.
	    bMap.put(REALTIME_SYNC_INFO.name, REALTIME_SYNC_INFO); 
	    ALGORITHMS_BY_NAME = Collections.unmodifiableMap(bMap); 
	} 


	public TimeSyncAlgorithm(ShimmerDevice device, AlgorithmInfo info) {
		super(device, info);
		// set defaults
		REALTIME_SYNC_CONFIG.defaultValue = ChannelDefaults.DEFAULT;
		TIMESTAMP_SYNC_CONFIG.defaultValue = ChannelDefaults.DEFAULT;
	}

	@Override
	public final void initialiseDefaults() {
		// Applies the parent defaults first, then sets the type to continuous and the result to a
		// single object cluster.
		super.initialiseDefaults();
		this.algorithmType = AlgorithmType.ALGORITHM_TYPE_CONTINUOUS;
		this.resultType = AlgorithmResultType.ALGORITHM_RESULT_TYPE_SINGLE_OBJECT_CLUSTER;
	}

	@Override
	public final void initName(){
		// The name comes from a non-final static, so changing that static affects every later
		// initName() call.
		super.algorithmName = TimeSyncAlgorithm.algorithmName;
	}	
	
	@Override
	public final void setDefaultMode() {
		this.state = AlgorithmState.IDLE;
	}

	@Override
	public final void onStart() {
	}
	
	@Override
	public final void onStop() {
	}

}
