package com.elvazo.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.elvazo.consensys.common.AppConfig;

/**
 * The Home card: the program's name and one button per tab. The buttons send the same action
 * commands as the toolbar's, so the main panel runs its usual checks before it switches.
 */
public final class PanelHome extends JPanel {

	private final JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 10));

	public PanelHome() {
		super(new GridBagLayout());
		setBackground(Color.lightGray);
		buttons.setOpaque(false);
		JLabel title = new JLabel(AppConfig.appName, SwingConstants.CENTER);
		title.setFont(new Font("Calibri", Font.PLAIN, 28));
		buttons.add(title);
		add(buttons);
	}

	public void setMainPanel(ConsensysMainPanel mainPanel) {
		addButton("MANAGE DEVICES", "Setup Card", mainPanel);
		if (AppConfig.isLicensedEdition()) {
			addButton("LIVE DATA", "Live Data Card", mainPanel);
		}
		if (AppConfig.isGqOrNeuroLynQ()) {
			addButton("LIVE DATA", "GQ Card", mainPanel);
		}
		addButton("MANAGE DATA", "ManageData Card", mainPanel);
	}

	private void addButton(String text, String card, ConsensysMainPanel mainPanel) {
		JButton button = new JButton(text);
		button.setPreferredSize(new Dimension(240, 50));
		button.setActionCommand(card);
		button.addActionListener(mainPanel);
		buttons.add(button);
	}
}
