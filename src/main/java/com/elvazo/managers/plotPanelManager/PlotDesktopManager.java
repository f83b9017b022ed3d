package com.elvazo.managers.plotPanelManager;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;

/** Keeps a dragged plot window inside its desktop pane. */
final class PlotDesktopManager extends DefaultDesktopManager {

	private final PlotWindowManager manager;

	PlotDesktopManager(PlotWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void dragFrame(JComponent frame, int x, int y) {
		int maxX = manager.desktopPane.getWidth() - frame.getWidth();
		int maxY = manager.desktopPane.getHeight() - frame.getHeight();
		super.dragFrame(frame, Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
	}
}
