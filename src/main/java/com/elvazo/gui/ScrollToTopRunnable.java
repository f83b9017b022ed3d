package com.elvazo.gui;

import javax.swing.JScrollPane;
/** Scrolls a description pane back to its top once it is laid out. */
final class ScrollToTopRunnable implements Runnable {
	private final ExportDataPanel panel;
	private final JScrollPane scrollPane;

	ScrollToTopRunnable(ExportDataPanel panel, JScrollPane scrollPane) {
		this.panel = panel;
		this.scrollPane = scrollPane;
	}

	@Override
	public void run() {
		scrollPane.getVerticalScrollBar().setValue(0);
	}
}
