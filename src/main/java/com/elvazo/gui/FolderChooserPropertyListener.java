package com.elvazo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFileChooser;
/** When the chooser moves to another folder, the export folder's name is put back in the name field. */
final class FolderChooserPropertyListener implements PropertyChangeListener {
	private final ExportDataPanel panel;
	private final FolderFileFilter filter;

	FolderChooserPropertyListener(ExportDataPanel panel, FolderFileFilter filter) {
		this.panel = panel;
		this.filter = filter;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(e.getPropertyName()) || JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
			if (!panel.folderNameField.getText().equals(panel.exportFolderName)) panel.folderNameField.setText(panel.exportFolderName);
		}
	}
}
