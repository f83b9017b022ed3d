package com.elvazo.video.sources;

import com.elvazo.video.VideoDefaults;
import com.elvazo.video.VideoProcessor;

/**
 * The processor a live webcam adds to its source when it starts streaming. The frames are written
 * to file by VideoRecorder (WebcamDevice.startRecording); this one only holds the auto-record
 * choice and takes the frames.
 */
public class StreamRecorder extends VideoProcessor {

	public final boolean autoRecord;

	public StreamRecorder(VideoDefaults videoSource, boolean autoRecord) {
		super(videoSource);
		this.autoRecord = autoRecord;
	}

	@Override
	public void onFrame(Object frame, long timestamp) {
	}

	@Override
	public void stop() {
		videoSource.outputListeners.remove(frameCallback);
	}
}
