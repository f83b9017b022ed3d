package com.elvazo.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
/** Keeps the export folder name as the user types it in the folder chooser. */
final class FolderNameKeyListener extends KeyAdapter {
	private final ExportDataPanel panel;

	FolderNameKeyListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		panel.exportFolderName = panel.folderNameField.getText();
	}
}
