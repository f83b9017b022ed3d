package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

import java.awt.Cursor;

import javax.swing.JFrame;

/**
 * The main window. Its title, icon, size and background come from AppConfig, so the edition must
 * be set (AppConfig.setEdition) before it is made.
 */
public class ConsensysFrame extends JFrame {

	public ConsensysFrame() {
		super(AppConfig.fullAppName);
		setIconImage(AppConfig.appIcon);
		setSize(AppConfig.windowSize);
		getContentPane().setBackground(AppConfig.backgroundColor);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
	}

	public void showBusyCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void hideBusyCursor() {
		setCursor(Cursor.getDefaultCursor());
	}
}
