/*
 * Relays the player's callbacks to its iteration video device: the first frame turns a pending
 * start into streaming and hands over the preview container, errors go to the device, and frames
 * pass through unchanged.
 */
package com.elvazo.managers.video;

import com.elvazo.exceptions.ShimmerException;
import com.elvazo.state.DeviceState;
import com.elvazo.video.FrameFilter;

import java.awt.Container;

/** Follows the player of an iteration video: streaming from its first frame, errors reported. */
final class PlaybackListener implements FrameFilter {
	private final IterationVideoDevice device;

	PlaybackListener(IterationVideoDevice device) {
		this.device = device;
	}

	@Override
	public void onFirstFrame() {
		// The flag is cleared at once, so any later first-frame call changes nothing.
		if (device.startPending) {
			device.startPending = false;
			device.changeState(DeviceState.STREAMING);
			Container container = device.getPreviewContainer();
			if (container != null) {
				device.notifyContainerReady(container);
			}
		}
	}

	@Override
	public void onError(ShimmerException e) {
		device.reportError(e);
	}

	@Override
	public Object processFrame(Object frame, long systemTimeMillis, long videoTimestamp, long systemTimeNanos) {
		return frame;
	}
}
