/*
 * Copies the chooser's name field into the panel's export folder name after every document change.
 */
package com.elvazo.gui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
/** Keeps the export folder name whenever the chooser's name field changes. */
final class FolderNameDocumentListener implements DocumentListener {
	private final ExportDataPanel panel;

	FolderNameDocumentListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	private void update() {
		// An empty field keeps the last name, so clearing the field never leaves exportFolderName
		// blank.
		if (!panel.folderNameField.getText().isEmpty()) panel.exportFolderName = panel.folderNameField.getText();
	}

	/**
	 * Insertions, removals and attribute changes all take the same path.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		update();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		update();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		update();
	}
}
