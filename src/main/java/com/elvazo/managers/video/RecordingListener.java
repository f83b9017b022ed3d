package com.elvazo.managers.video;

/**
 * Puts each recorded frame of a webcam into its data: a packet stamped with the frame's system
 * time (ms) that carries the frame number and the frame's time in the file (us).
 */
final class RecordingListener implements com.elvazo.video.RecordingListener {
	private final WebcamDevice device;

	RecordingListener(WebcamDevice device) {
		this.device = device;
	}

	@Override
	public void onFrameRecorded(long sourceTimestamp, int frameNumber, long recordedTimestamp) {
		device.sendSyncPacket(sourceTimestamp, frameNumber, recordedTimestamp);
	}
}
