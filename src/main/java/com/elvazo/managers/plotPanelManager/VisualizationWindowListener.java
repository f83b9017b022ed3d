package com.elvazo.managers.plotPanelManager;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closing the 3D view stops its rendering and drops the dialog, so the next showing builds it anew. */
final class VisualizationWindowListener extends WindowAdapter {

	private final PlotWindowManager manager;
	private final LwjglApplication application;

	VisualizationWindowListener(PlotWindowManager manager, LwjglApplication application) {
		this.manager = manager;
		this.application = application;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		application.stop();
		manager.visualizationDialog.dispose();
		manager.visualizationDialog = null;
	}
}
