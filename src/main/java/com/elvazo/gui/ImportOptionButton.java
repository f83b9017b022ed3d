package com.elvazo.gui;

import javax.swing.ImageIcon;

/** What one option button shows and sends: its label, its icon and hover icon, and its action command. */
public class ImportOptionButton {

	public String label;
	public ImageIcon icon;
	public ImageIcon hoverIcon;
	public String actionCommand;

	public ImportOptionButton(String label, ImageIcon icon, ImageIcon hoverIcon, String actionCommand) {
		this.label = label;
		this.icon = icon;
		this.hoverIcon = hoverIcon;
		this.actionCommand = actionCommand;
	}
}
