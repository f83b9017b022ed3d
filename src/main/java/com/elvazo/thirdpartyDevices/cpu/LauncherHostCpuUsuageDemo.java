/*
 * Demo window that charts host CPU usage: once initialised, it adds a HostCpuUsageDevice, connects
 * it and starts polling, and prints any ShimmerException.
 */
package com.elvazo.thirdpartyDevices.cpu;

import com.elvazo.exceptions.ShimmerException;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.monitor.ChartMonitor;

public class LauncherHostCpuUsuageDemo extends ChartMonitor {

	public LauncherHostCpuUsuageDemo() throws ShimmerException {
		super();
	}

	@Override
	protected final void onInitialised() {
		try {
			ShimmerDevice cpuDemo = new HostCpuUsageDevice();
			addDevice(cpuDemo);
			cpuDemo.startDevice();
			cpuDemo.startStreaming();
		} catch (ShimmerException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws ShimmerException {
		LauncherHostCpuUsuageDemo shimmer = new LauncherHostCpuUsuageDemo();
		shimmer.showWindow();
	}

}
