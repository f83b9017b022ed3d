package com.elvazo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
/** The APPLY choice over the Manage Data tab: orange on hover; a click applies the pending event markers. */
final class ApplyLabelMouseListener extends MouseAdapter {
	private final ExportDataPanel panel;

	ApplyLabelMouseListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		((JLabel) e.getSource()).setIcon(panel.applyHoverIcon);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		((JLabel) e.getSource()).setIcon(panel.applyIcon);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		panel.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "APPLY EVENTS"));
	}
}
