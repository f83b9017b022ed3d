package com.elvazo.sensors;

import com.elvazo.verisense.VerisenseDevice;

/**
 * The ADC a device measures its battery with: its full-scale count and reference.
 */
public class BatteryMonitor {

	public final int maxCount;
	public final double referenceMillivolts;

	public BatteryMonitor(int maxCount, double referenceMillivolts) {
		this.maxCount = maxCount;
		this.referenceMillivolts = referenceMillivolts;
	}

	/** The 12-bit ADC on a 3.0 V reference that the devices' 12-bit channels use; no hardware is named with another. */
	public static BatteryMonitor forHardware(VerisenseDevice.Hardware hardware) {
		return new BatteryMonitor(4095, 3000.0);
	}
}
