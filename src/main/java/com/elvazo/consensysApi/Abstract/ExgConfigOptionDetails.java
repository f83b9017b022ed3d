package com.elvazo.consensysApi.Abstract;

import com.elvazo.driver.ShimmerDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The ExG configuration override a dock applies to docked ExG devices: when enabled, devices whose
 * key contains overrideKey get the configuration saved at overridePath.
 */
public class ExgConfigOptionDetails {
	public static boolean overrideEnabled = false;
	public static String overrideKey = "";
	public static String overridePath = "";

	/** The devices of the list that the override applies to. */
	public static List findMatching(List<? extends ShimmerDevice> devices) {
		List matching = new ArrayList();
		for (ShimmerDevice device : devices) {
			String key = device.uniqueId != null ? device.uniqueId : device.getMacId();
			if (key != null && key.contains(overrideKey)) {
				matching.add(device);
			}
		}
		return matching;
	}

	/** Undoes the override on devices whose configuration did not take it: they are read again. */
	public static void restore(List devices) {
		for (Object device : devices) {
			((ShimmerDevice) device).setConfigRead(false);
		}
	}
}
