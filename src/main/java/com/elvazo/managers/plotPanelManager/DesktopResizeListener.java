package com.elvazo.managers.plotPanelManager;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Tiles the windows again when the desktop pane is resized, if auto-tile is on. */
final class DesktopResizeListener extends ComponentAdapter {

	private final PlotWindowManager manager;

	DesktopResizeListener(PlotWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		manager.autoTileIfEnabled();
	}
}
