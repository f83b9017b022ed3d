/*
 * Demo window that charts keyboard and mouse data: it adds a KeyboardMouseDevice, connects it and
 * starts polling, and lets any ShimmerException propagate.
 */
package com.elvazo.thirdpartyDevices.keyboardMouse;

import com.elvazo.exceptions.ShimmerException;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.monitor.ChartMonitor;

public class LauncherKeyboardMouseDemo extends ChartMonitor {

	public LauncherKeyboardMouseDemo() throws ShimmerException {
		super();
	}

	@Override
	protected final void onInitialised() throws ShimmerException {
		ShimmerDevice kbd = new KeyboardMouseDevice();
		addDevice(kbd);
		// startDevice runs first, so data is cleared before the timer starts polling.
		kbd.startDevice();
		kbd.startStreaming();
	}

	public static void main(String[] args) throws ShimmerException {
		LauncherKeyboardMouseDemo shimmer = new LauncherKeyboardMouseDemo();
		shimmer.showWindow();
	}

}
