package com.elvazo.managers.plotPanelManager;

import com.elvazo.video.VideoFrame;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** Asks before a video window closes, and closes it only when allowed. */
final class WebcamCloseListener extends InternalFrameAdapter {

	private final PlotWindowManager manager;
	private final VideoFrame videoFrame;
	private final JInternalFrame internalFrame;

	WebcamCloseListener(PlotWindowManager manager, VideoFrame videoFrame, JInternalFrame internalFrame) {
		this.manager = manager;
		this.videoFrame = videoFrame;
		this.internalFrame = internalFrame;
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		manager.handleWebcamClose(videoFrame, internalFrame);
	}
}
