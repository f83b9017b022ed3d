package com.elvazo.gui.progressImport;

/**
 * Once the import is queued, the dialog goes on to the import card.
 */
final class ImportFinishedTask implements Runnable {
	private final SessionProgressPanel panel;

	ImportFinishedTask(SessionProgressPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.importCardData();
	}
}
