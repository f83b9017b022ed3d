package com.elvazo.gui;

import java.io.File;

import javax.swing.JFileChooser;
/** The export folder chooser (not on macOS): approving keeps the typed folder name and the current folder. */
final class ExportFolderChooser extends JFileChooser {
	private final ExportDataPanel panel;

	ExportFolderChooser(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void approveSelection() {
		File selected = getSelectedFile();
		if (selected != null && selected.getParentFile() != null && !selected.getName().equals(panel.exportFolderName)) {
			panel.exportFolderName = selected.getName();
			setCurrentDirectory(selected.getParentFile());
		}
		super.approveSelection();
	}
}
