/*
 * Keeps a log window of dock job status, where each status update adds a line of text and then
 * redraws the dock panel.
 */
package com.elvazo.gui;

import com.elvazo.events.StatusUpdate;

/**
 * The log of the docks' jobs and status messages.
 */
public final class DataLogDialog extends ProgressConfigureHolder {

	private final DockManagerPanel dockManager;

	public DataLogDialog(ConsensysMainPanel mainPanel, DockManagerPanel dockManager) {
		super(mainPanel, "Dock Log");
		this.dockManager = dockManager;
	}

	public void updateStatus(StatusUpdate status) {
		showMessage(String.valueOf(status));
		// The refresh follows each message, so the dock views change along with the log.
		dockManager.refresh();
	}
}
