/*
 * Holds the label that names the CPU usage channel.
 */
package com.elvazo.thirdpartyDevices.cpu;

public final class CpuUsageLabel {
	public static String usageLabel = "CPU_Usage";
}
