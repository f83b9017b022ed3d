package com.elvazo.video;

import com.elvazo.exceptions.ShimmerException;

/**
 * Receives the frames of a video source and its life-cycle events. processFrame returns the
 * frame that the next filter gets.
 */
public interface FrameFilter {

	Object processFrame(Object frame, long systemTimeMillis, long videoTimestamp, long systemTimeNanos);

	default void onFirstFrame() {
	}

	default void onStopping() {
	}

	default void onStopped() {
	}

	default void onError(ShimmerException e) {
	}
}
