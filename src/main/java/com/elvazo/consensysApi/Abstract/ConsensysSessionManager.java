package com.elvazo.consensysApi.Abstract;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerDriver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * A session of devices: it holds the session's devices by id, and passes the messages of the
 * drivers it waits for (their data packets among them) on to the views that wait for it.
 */
public class ConsensysSessionManager extends ShimmerDriver {

	/** True while a trial is being played back. */
	public static boolean playbackInProgress;

	private final ConcurrentSkipListMap deviceMap = new ConcurrentSkipListMap();

	public static DatabaseManager getDatabaseManager() {
		return DatabaseManager.getInstance();
	}

	public ConcurrentSkipListMap getDeviceMap() {
		return deviceMap;
	}

	/** The algorithms of each of the session's devices. */
	public LinkedHashMap<ShimmerDevice, List<Algorithm>> getAlgorithmsByDevice() {
		LinkedHashMap<ShimmerDevice, List<Algorithm>> algorithmsByDevice = new LinkedHashMap<ShimmerDevice, List<Algorithm>>();
		for (Object device : deviceMap.values()) {
			if (device instanceof ShimmerDevice) {
				algorithmsByDevice.put((ShimmerDevice) device, new ArrayList<Algorithm>(((ShimmerDevice) device).getAlgorithms()));
			}
		}
		return algorithmsByDevice;
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 msg) {
		sendCallBackMsg(msg);
	}
}
