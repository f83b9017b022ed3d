package com.elvazo.gui;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;

import java.util.List;

import javax.swing.SwingWorker;

/**
 * Loads the docks and bases off the event thread while the main window starts, then tells the
 * session on the event thread: onDockReady with the ids of the docks found, or onDockFailed when
 * the loading threw.
 */
public class DockInitialisationWorker extends SwingWorker<List, Void> {

	private final ConsensysSessionManager session;

	public DockInitialisationWorker(ConsensysSessionManager session) {
		this.session = session;
	}

	@Override
	protected List doInBackground() {
		return session.loadDocks();
	}

	@Override
	protected void done() {
		try {
			session.onDockReady(get());
		} catch (Exception e) {
			e.printStackTrace();
			session.onDockFailed();
		}
	}
}
