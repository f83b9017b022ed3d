package com.elvazo.gui;

import java.io.File;
/** Shows the folders that are not hidden in the export folder chooser (Windows and Linux). */
final class SystemFolderFileFilter extends FolderFileFilter {

	SystemFolderFileFilter(ExportDataPanel panel) {
		super(panel);
	}

	@Override
	public boolean accept(File f) {
		return f.isDirectory() && !f.isHidden();
	}
}
