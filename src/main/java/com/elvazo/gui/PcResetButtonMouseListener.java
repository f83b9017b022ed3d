package com.elvazo.gui;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
/** The reset button of a description card: orange while the mouse is over it (or while editing). */
class PcResetButtonMouseListener extends MouseAdapter {
	private final ExportDataPanel panel;

	PcResetButtonMouseListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		((AbstractButton) e.getSource()).setIcon(new ImageIcon(panel.resetOrangeImage.getScaledInstance(17, 17, Image.SCALE_SMOOTH)));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		AbstractButton button = (AbstractButton) e.getSource();
		if (!button.isSelected()) button.setIcon(new ImageIcon(panel.resetIcon.getScaledInstance(17, 17, Image.SCALE_SMOOTH)));
	}
}
