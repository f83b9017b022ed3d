package com.elvazo.gui;


/** Shows the delete progress dialog (on the event thread). */
final class ShowDeleteProgressRunnable implements Runnable {
	private final ExportDataPanel panel;

	ShowDeleteProgressRunnable(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.progressDialog.setVisible(true);
	}
}
