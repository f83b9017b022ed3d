/*
 * Timer job for a wired dock device. It returns at once if the wired protocol is null or closed.
 * It starts an SD task when the device is streaming, ready, idle and has no docking, link, send or
 * pending work. Otherwise, when the device is only ready and idle, it runs the pending operations.
 */
package com.elvazo.managers.dock;

import com.elvazo.driverUtilities.ConnectionStates;

import java.util.TimerTask;

public final class AutoReadTask extends TimerTask {
	private final WiredDockDevice driver;
	
	public AutoReadTask(WiredDockDevice driver) {
		this.driver = driver;
	}
	
	@Override
	public void run() {
		if (driver.wiredProtocol == null || driver.wiredProtocol.isClosed()) {
			return;
		}

		if (driver.isBusy() == false && driver.isStreaming && driver.state == ConnectionStates.STATE_READY 
				&& !driver.dockingFlag && !driver.linked && !driver.dockedFlag && !driver.sendingFlag && !driver.busy
				&& !driver.hasPendingCommands() && driver.isBusy && driver.dockState == DockState.IDLE) {
			try {
				//Start auto-read
				driver.log.info(driver.dockId + " Auto-read");
				driver.startSdTask();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (driver.isBusy() == false && driver.state == ConnectionStates.STATE_READY && driver.dockState == DockState.IDLE) {
			driver.processPendingOperations();
		}
	}
}
