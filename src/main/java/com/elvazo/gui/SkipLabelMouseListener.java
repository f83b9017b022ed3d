package com.elvazo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
/** The SKIP choice: orange on hover; a click removes the choice and shows the Manage Data panel. */
final class SkipLabelMouseListener extends MouseAdapter {
	private final ExportDataPanel panel;

	SkipLabelMouseListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		((JLabel) e.getSource()).setIcon(panel.skipHoverIcon);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		((JLabel) e.getSource()).setIcon(panel.skipIcon);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		panel.setPanelEnabled(true);
	}
}
