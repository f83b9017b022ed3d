package com.elvazo.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** When the main window is resized, the plot windows are tiled again (if auto-tiling is on). */
class FrameResizeListener extends ComponentAdapter {

	private final ConsensysMainPanel main;

	FrameResizeListener(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		main.getPlotManager().autoTileIfEnabled();
	}
}
