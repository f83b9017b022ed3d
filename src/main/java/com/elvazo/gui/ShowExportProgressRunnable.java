package com.elvazo.gui;


/** Shows the export progress dialog (on the event thread). */
final class ShowExportProgressRunnable implements Runnable {
	private final ExportDataPanel panel;

	ShowExportProgressRunnable(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.progressDialog.setVisible(true);
	}
}
