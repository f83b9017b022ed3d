package com.elvazo.gui.progressImport;

/**
 * Once the SD files are being deleted: on NEXT the dialog goes on to the import card, which shows
 * the deletion; on CLOSE it has closed already.
 */
final class DeleteFinishedTask implements Runnable {
	private final SessionProgressPanel panel;

	DeleteFinishedTask(SessionProgressPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.importCardData();
	}
}
