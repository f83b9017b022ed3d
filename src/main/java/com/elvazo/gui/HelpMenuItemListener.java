package com.elvazo.gui;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComponent;

/**
 * An entry of the help menu: highlighted under the mouse; a click closes the menu and opens what
 * the entry's label says.
 */
abstract class HelpMenuItemListener extends MouseAdapter {

	final ConsensysMainPanel main;

	HelpMenuItemListener(ConsensysMainPanel main) {
		this.main = main;
	}

	abstract void open();

	@Override
	public void mouseEntered(MouseEvent e) {
		((JComponent) e.getComponent()).setBackground(new Color(200, 200, 200));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		((JComponent) e.getComponent()).setBackground(new Color(233, 233, 233));
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		main.helpDialog.setVisible(false);
		open();
	}

	/** Hands a local folder or file to the desktop. */
	static void openFile(String path) {
		try {
			Desktop.getDesktop().open(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
