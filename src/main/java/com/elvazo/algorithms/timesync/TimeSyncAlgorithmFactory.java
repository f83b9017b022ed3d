/*
 * Registers the time-sync algorithm on a device. For each entry of ALGORITHMS_BY_NAME it picks the
 * SD or Bluetooth variant by hardware version and attaches the matching connection's device. It
 * then sets the calibrated TIMESTAMP channel as the time signal and adds the algorithm in the IDLE
 * state.
 */
package com.elvazo.algorithms.timesync;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmInfo;
import com.elvazo.algorithms.AlgorithmPlugin;
import com.elvazo.algorithms.AlgorithmState;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TimeSyncAlgorithmFactory implements AlgorithmPlugin {

	@Override
	public final void addAlgorithms(ShimmerDevice shimmerDevice, ConnectionType connectionType) {
		Map<String, AlgorithmInfo> timeSyncAlgorithmInfos= new LinkedHashMap<String, AlgorithmInfo>();
		// Copying into a LinkedHashMap keeps the map's insertion order for the loop.
		timeSyncAlgorithmInfos.putAll(TimeSyncAlgorithm.ALGORITHMS_BY_NAME); 
			
		for(AlgorithmInfo timeSyncAlgoInfo : timeSyncAlgorithmInfos.values()) {
			Algorithm timeSyncAlgo;
			// hardware versions 2, 15 and 9 use the SD time sync
			if(shimmerDevice.devicePacket.hardwareVersion == 2
					|| shimmerDevice.devicePacket.hardwareVersion == 15
					|| shimmerDevice.devicePacket.hardwareVersion == 9) {
				timeSyncAlgo = new SdTimeSyncAlgorithm(shimmerDevice, timeSyncAlgoInfo);
				// SdTimeSyncAlgorithm only returns results when this device is a
				// ShimmerBluetoothDevice that is not skipping sync.
				timeSyncAlgo.setDevice(shimmerDevice.getDevice(ConnectionType.SD));
			} else {
				timeSyncAlgo = new BluetoothTimeSyncAlgorithm(shimmerDevice, timeSyncAlgoInfo);
				timeSyncAlgo.setDevice(shimmerDevice.getDevice(ConnectionType.BLUETOOTH));
			}
			timeSyncAlgo.setTimestampSignalName(ChannelLabels.TIMESTAMP);
			timeSyncAlgo.setTimestampSignalFormat(CalibrationType.CAL.toString());
			timeSyncAlgo.state = AlgorithmState.IDLE;
			shimmerDevice.addAlgorithm(timeSyncAlgo);
		}
	}

}
