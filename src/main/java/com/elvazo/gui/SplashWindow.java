/*
 * Builds the splash once: logo on top, the full application name in the middle, and a progress bar
 * over a status line at the bottom. StartupStatus.setText reaches setStatusText through
 * LauncherConsensys.splashScreen; close hides and disposes the window.
 */
package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The splash shown while the program starts: the edition's splash logo, a progress bar and a
 * status line, which the main panel updates (onProgressPercent, onStatusText) and closes (onDone).
 */
public class SplashWindow extends JWindow {
	/**
	 * The bar's model clamps values outside 0 to 100, so setProgress(120) shows a full bar.
	 */
	private final JProgressBar progressBar = new JProgressBar(0, 100);
	/**
	 * A single space, not an empty string, so the label keeps a line's height before the first
	 * status arrives.
	 */
	private final JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);

	public SplashWindow() {
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.setBackground(AppConfig.backgroundColor);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(AppConfig.grayColor),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		panel.add(new JLabel(new ImageIcon(AppConfig.splashLogo)), BorderLayout.NORTH);
		panel.add(new JLabel(AppConfig.fullAppName, SwingConstants.CENTER), BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		south.setOpaque(false);
		south.add(progressBar, BorderLayout.NORTH);
		south.add(statusLabel, BorderLayout.SOUTH);
		panel.add(south, BorderLayout.SOUTH);
		setContentPane(panel);
		setSize(400, 160);
		setLocationRelativeTo(null);
	}

	public void setProgress(int percent) {
		progressBar.setValue(percent);
	}

	public void setStatusText(String text) {
		statusLabel.setText(text);
	}

	public void close() {
		setVisible(false);
		dispose();
	}
}
