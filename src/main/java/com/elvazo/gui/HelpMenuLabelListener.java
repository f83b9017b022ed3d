package com.elvazo.gui;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * An entry of the help menu: highlighted while the mouse is over it; a click closes the menu and
 * does what the entry's label says.
 */
abstract class HelpMenuLabelListener extends MouseAdapter {

	private static final Color menuColor = new Color(233, 233, 233);
	private static final Color hoverColor = new Color(210, 210, 210);
	protected final ConsensysMainPanel main;

	HelpMenuLabelListener(ConsensysMainPanel main) {
		this.main = main;
	}

	abstract void open();

	@Override
	public void mouseEntered(MouseEvent e) {
		((JComponent) e.getComponent()).setBackground(hoverColor);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		((JComponent) e.getComponent()).setBackground(menuColor);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		((JComponent) e.getComponent()).setBackground(menuColor);
		main.helpDialog.setVisible(false);
		open();
	}

	/** Hands the page to the desktop's browser. */
	static void browse(String url) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Unable to open " + url, "Help", JOptionPane.WARNING_MESSAGE);
		}
	}
}
