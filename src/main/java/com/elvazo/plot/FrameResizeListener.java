package com.elvazo.plot;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Refreshes a frame's content when its pop-out window is resized. */
final class FrameResizeListener extends ComponentAdapter {

	private final PlotFrameBase frame;

	FrameResizeListener(PlotFrameBase frame) {
		this.frame = frame;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		frame.refresh();
	}
}
