/*
 * Enables the export panel's SAVE when the user types into or deletes from a description pane, and
 * sets both the static flag and the button.
 */
package com.elvazo.gui;

import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
/** An edit of a description pane that is being edited enables SAVE. */
final class DescriptionDocumentListener implements DocumentListener {
	private final ExportDataPanel panel;
	private final JTextPane pane;

	DescriptionDocumentListener(ExportDataPanel panel, JTextPane pane) {
		this.panel = panel;
		this.pane = pane;
	}

	private void changed() {
		// Inserts and removes made while the pane is not editable leave SAVE as it was.
		if (pane.isEditable()) {
			ExportDataPanel.saveEnabled = true;
			panel.setSaveEnabled(Boolean.TRUE);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		changed();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		changed();
	}

	/**
	 * This event only reports attribute changes, so style changes never enable SAVE.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
	}
}
