/*
 * Performs one capture step per run: grabs a frame from the owning source's grabber, stamps it
 * with wall-clock and monotonic capture times plus the grabber's frame number and timestamp, and
 * hands it to deliverFrame. A null frame is only logged for most grabber types. For DSHOW a null
 * frame, like any grab failure, is reported as error 9004 and the source is stopped.
 */
package com.elvazo.video.recording;

import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

import com.elvazo.exceptions.ShimmerException;

final class FrameGrabTask implements Runnable {

	private GrabberThreadTask owner;

	FrameGrabTask(GrabberThreadTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			// Renaming the executor's thread on each run gives it the same name as the capture
			// thread that startThread creates.
			Thread.currentThread().setName("VideoSourceWebcamJCV");
			Frame source = owner.source.grabber.grab();
			if (source==null && owner.source.grabberType!=GrabberType.DSHOW) {
				owner.source.log.log("Error source frame is null!!");
				return;

			} else if (source==null && owner.source.grabberType==GrabberType.DSHOW) {
				ShimmerException e = new ShimmerException(9004,"");
				owner.source.reportError(e);
				try {
					owner.source.stop();
				} catch (ShimmerException e2) {
					e2.printStackTrace();
				}
				return;
			}
			long capTimeNs = System.nanoTime();
			long capTimeMs = System.currentTimeMillis();
			long grabFrameNo = owner.source.grabber.getFrameNumber();
			long grabTimestamp = owner.source.grabber.getTimestamp();
			owner.source.deliverFrame(capTimeMs, grabFrameNo, grabTimestamp, capTimeNs, source);
		} catch (FrameGrabber.Exception e) {
			ShimmerException e1 = new ShimmerException(9004,"");
			e1.addCause(e);
			owner.source.reportError(e1);
			try {
				owner.source.stop();
			} catch (ShimmerException e2) {
				e2.printStackTrace();
			}
			return;
		}

	}
}
