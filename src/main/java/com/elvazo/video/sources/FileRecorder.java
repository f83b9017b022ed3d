package com.elvazo.video.sources;

import com.elvazo.video.FrameFilter;
import com.elvazo.video.VideoDefaults;

/**
 * The processor WebcamDevice2.setRecording adds; listener is the filter it takes the frames
 * through. The file itself is written by VideoRecorder (WebcamDevice.startRecording).
 */
public class FileRecorder extends StreamRecorder {

	public final FrameFilter listener;

	public FileRecorder(VideoDefaults videoSource) {
		super(videoSource, true);
		this.listener = frameCallback;
	}
}
