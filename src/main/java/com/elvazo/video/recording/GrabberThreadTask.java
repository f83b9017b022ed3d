/*
 * Runs once on the capture thread: opens the source's grabber, marks it capturing and hides its
 * preview, then schedules repeated FrameGrabTask runs on a single-thread executor stored in
 * source.executor. A failed open is reported and nothing is scheduled. For DESKTOP, onOpen loops
 * over frames itself until the thread is interrupted or a grab fails.
 */
package com.elvazo.video.recording;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.elvazo.exceptions.ShimmerException;

final class GrabberThreadTask implements Runnable {

	final WebcamVideoSource source;

	GrabberThreadTask(WebcamVideoSource src) {
		this.source = src;
	}

	@Override
	public final void run() {
		source.log.log("grabber thread begun");

		try {
			source.onOpen();
		} catch (ShimmerException e1) {
			source.reportError(e1);
			return;
		}
		
		source.setCapturing(true);
		source.log.log("grabber thread entering while loop");
		source.setPreviewVisible(false);
		if (source.grabberType!=GrabberType.DESKTOP) {
			source.executor = new ScheduledThreadPoolExecutor(1);
			// The period is integer milliseconds, so frameRate 30 gives 1000/30 = 33 ms. frameRate
			// must be 1 to 1000: zero divides by zero, and above 1000 the period is 0, which
			// scheduleAtFixedRate rejects.
			source.executor.scheduleAtFixedRate(new FrameGrabTask(this), 0, 1000 / source.frameRate, TimeUnit.MILLISECONDS);
		}
	}

}
