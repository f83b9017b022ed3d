/*
 * Gives the CPU usage channel group its name, from SensorType.HOST_CPU_USAGE.
 */
package com.elvazo.thirdpartyDevices.cpu;

import com.elvazo.sensors.SensorType;

public final class CpuUsageSensorName {
	public static String sensorName = SensorType.HOST_CPU_USAGE.toString();
}
