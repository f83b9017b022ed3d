/*
 * Turns progress, output lines and the completion report from the programmer CLI into the shared
 * state that DfuFlashTask waits on. onMessage records each warning or error line in asyncError.
 * onFinished adds a failure error only if none is set yet, sets success, and always releases the
 * latch. An invalid-USB-port error also releases the latch, because no completion report follows
 * that error.
 */
package com.elvazo.managers.dock;

import com.elvazo.bsl.usbstm32.FlashListener;
import com.elvazo.comms.wiredProtocol.DockException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

final class FlashProgressListener implements FlashListener {
	private AtomicReference<DockException> asyncError;
	private AtomicBoolean success;
	private String logPrefix;
	private CountDownLatch latch;
	private DfuFlashTask owner;
	
	FlashProgressListener(DfuFlashTask owner, String logPrefix, AtomicReference<DockException> asyncError, CountDownLatch future, AtomicBoolean success) {
		this.owner = owner;
		this.logPrefix = logPrefix;
		this.asyncError = asyncError;
		this.latch = future;
		this.success = success;
	}

	@Override
	public void onProgress(int percent) {
		owner.driver.delayHelper.log(logPrefix + " - Progress: " + percent + "%");
	}

	@Override
	public void onMessage(String line) {
	
		// Lines that contain a percent sign are neither logged nor checked for errors.
		if (line.contains("%")) {
			return;
		}
		owner.driver.delayHelper.log(logPrefix + " - STM32CubeProgrammer - " + line);
		
		// These are the warnings / error messages from STM32 flasher we care about
		if (line.contains("Warning") || line.contains("Error")) {
			DockException err = new DockException(owner.driver.dockId, owner.driver.currentDevice.slotNumber, 3024, 3205);
			err.errorMessage = line;
			// Uses set rather than compareAndSet, so the most recent warning or error line is the
			// one reported.
			asyncError.set(err);
			// No completion callback follows this error, so release the waiting task
			if (line.contains("Error: Invalid USB port name !")) {
				latch.countDown();
			}
		}
	}
	
	@Override
	public void onFinished(boolean b) {
		owner.driver.delayHelper.log(logPrefix + " - Flash " + (b ? "complete." : "failed."));
		
		try {
			if (!b) {
				DockException err = new DockException(owner.driver.dockId,owner.driver.currentDevice.slotNumber, 3024, 3205);
				asyncError.compareAndSet(null, err);
			}
			owner.driver.delayHelper.log("success -> " + b + " asyncError -> " + asyncError.get());
			// Example: onFinished(true) after a Warning line still leaves success false.
			success.set(b && asyncError.get() == null);
		}
		finally {
			latch.countDown();
		}
	}
}
