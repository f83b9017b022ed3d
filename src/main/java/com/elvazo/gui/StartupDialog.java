/*
 * Builds a borderless dialog with a "Starting ..." label over an indeterminate progress bar, sized
 * to fit by pack; the constructor does not show it, so showing and closing are left to the caller.
 */
package com.elvazo.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import com.elvazo.consensys.common.AppConfig;

/**
 * A small undecorated window that tells the user the program is starting.
 */
public final class StartupDialog extends JDialog {

	public StartupDialog() {
		setUndecorated(true);
		JLabel label = new JLabel("Starting " + AppConfig.appName + "...");
		label.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		getContentPane().add(label, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		pack();
	}
}
