package com.elvazo.video;

/**
 * Told of each frame written: the source time (ms), the frame number in the file and the frame's
 * time in the file (us).
 */
public interface RecordingListener {
	void onFrameRecorded(long sourceTimestamp, int frameNumber, long recordedTimestamp);
}
