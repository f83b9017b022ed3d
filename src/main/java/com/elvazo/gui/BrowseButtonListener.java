package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
/** Browse..: lets the user choose the export folder, then shows the path and whether it exists. */
final class BrowseButtonListener implements ActionListener {
	private final ExportDataPanel panel;
	private final JTextField path;
	private final JLabel pathIcon;

	BrowseButtonListener(ExportDataPanel panel, JTextField path, JLabel pathIcon) {
		this.panel = panel;
		this.path = path;
		this.pathIcon = pathIcon;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.chooseExportFolder();
		path.setText(panel.getExportPath());
		panel.setPathIcon(pathIcon, panel.getExportPath());
	}
}
