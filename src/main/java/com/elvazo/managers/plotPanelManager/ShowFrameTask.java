package com.elvazo.managers.plotPanelManager;

import javax.swing.JInternalFrame;

/** Shows a frame on the desktop pane, on the event thread. */
final class ShowFrameTask implements Runnable {

	private final PlotWindowManager manager;
	private final JInternalFrame frame;

	ShowFrameTask(PlotWindowManager manager, JInternalFrame frame) {
		this.manager = manager;
		this.frame = frame;
	}

	@Override
	public void run() {
		manager.showFrame(frame);
	}
}
