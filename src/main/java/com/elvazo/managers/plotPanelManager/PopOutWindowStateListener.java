package com.elvazo.managers.plotPanelManager;

import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

/** Redraws the plots when a pop-out window is maximised, restored or iconified. */
final class PopOutWindowStateListener implements WindowStateListener {

	private final PlotWindowManager manager;

	PopOutWindowStateListener(PlotWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void windowStateChanged(WindowEvent e) {
		manager.refreshAllPlots();
	}
}
