/*
 * Lets the export chooser list folders only, and its description names the export folder as it
 * stands at the time of the call.
 */
package com.elvazo.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;
/** Shows folders only in the export folder chooser. */
class FolderFileFilter extends FileFilter {
	private final ExportDataPanel panel;

	FolderFileFilter(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean accept(File f) {
		return f.isDirectory();
	}

	@Override
	public String getDescription() {
		// The folder name is read on every call, so the description follows later changes to
		// exportFolderName.
		return "Folders (export to: " + panel.exportFolderName + ")";
	}
}
