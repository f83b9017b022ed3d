package com.elvazo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
/** The info icon of an export option: orange on hover; a click shows what the option's files look like. */
final class ExportOptionInfoMouseListener extends MouseAdapter {
	private final ExportDataPanel panel;
	private final JLabel icon;
	private final ExportOption option;

	ExportOptionInfoMouseListener(ExportDataPanel panel, JLabel icon, ExportOption option) {
		this.panel = panel;
		this.icon = icon;
		this.option = option;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		icon.setIcon(panel.infoIconOrange);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		icon.setIcon(panel.infoIconGrey);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		JOptionPane.showMessageDialog(panel, null, option.getLabel() + " file", JOptionPane.PLAIN_MESSAGE,
				option == ExportOption.SENSOR_DATA ? panel.sensorDataInfoIcon : panel.responseDataInfoIcon);
	}
}
