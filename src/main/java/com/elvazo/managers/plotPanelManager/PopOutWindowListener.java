package com.elvazo.managers.plotPanelManager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** A pop-out window that is activated selects its plot; closing one docks the windows again. */
final class PopOutWindowListener extends WindowAdapter {

	private final PlotWindowManager manager;

	PopOutWindowListener(PlotWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void windowActivated(WindowEvent e) {
		manager.setSelectedPlotName(e.getWindow().getName());
	}

	@Override
	public void windowClosing(WindowEvent e) {
		manager.dockAllFrames();
	}
}
