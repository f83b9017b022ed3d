package com.elvazo.video;

import com.elvazo.exceptions.ShimmerException;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Takes the output frames of a video source: it registers a filter that hands each frame to
 * onFrame with its system time (ms), and tells its listeners when it starts and stops recording.
 */
public abstract class VideoProcessor {

	protected final VideoDefaults videoSource;
	protected FrameFilter frameCallback;
	public final ConcurrentLinkedQueue<RecordingListener> recordingListeners = new ConcurrentLinkedQueue<>();

	protected VideoProcessor(VideoDefaults videoSource) {
		this.videoSource = videoSource;
		this.frameCallback = (frame, systemTimeMillis, videoTimestamp, systemTimeNanos) -> {
			onFrame(frame, systemTimeMillis);
			return frame;
		};
		videoSource.outputListeners.add(frameCallback);
	}

	public VideoDefaults getSource() {
		return videoSource;
	}

	public abstract void onFrame(Object frame, long timestamp);

	public abstract void stop() throws ShimmerException;

	/** Errors of the processor's own thread go to the source's listeners. */
	public void handleError(ShimmerException e) {
		for (FrameFilter listener : videoSource.frameListeners) {
			listener.onError(e);
		}
	}

	protected void onRecordingStarted() {
	}

	protected void onRecordingStopped() {
	}
}
