package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.elvazo.consensys.common.AppConfig;

/**
 * The About window of the help menu: the program's name, edition and version.
 */
public final class AboutPanel extends JDialog {

	public AboutPanel() {
		super(ConsensysMainPanel.mainFrame, "About", true);
		JLabel text = new JLabel("<html><b>" + AppConfig.appName + "</b><br>Version " + AppConfig.appVersion + "</html>");
		text.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		JButton closeButton = new JButton("CLOSE");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(closeButton);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}
}
