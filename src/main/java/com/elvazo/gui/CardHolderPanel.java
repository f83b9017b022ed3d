package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The dialog that holds the cards of one multi-stage job (scan, sessions, import; or processing,
 * or sync) and shows one at a time. While busy, closing it asks the confirmation the card set.
 */
public class CardHolderPanel extends JDialog {
	public final JPanel cardPanel = new JPanel(new CardLayout());
	public boolean busy = false;
	private final JLabel subtitleLabel = new JLabel(" ");
	private String cardName = "";
	private String confirmTitle;
	private String confirmMessage;

	/** The session manager is the main window, which owns the dialog's jobs. */
	public CardHolderPanel(ConsensysSessionManager sessionManager) {
		super((Frame) null, false);
		subtitleLabel.setFont(new Font("Calibri", Font.PLAIN, 14));
		subtitleLabel.setForeground(Color.gray);
		subtitleLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		getContentPane().add(subtitleLabel, BorderLayout.NORTH);
		getContentPane().add(cardPanel, BorderLayout.CENTER);
		setSize(AppConfig.largeWindowSize);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (confirmClose()) {
					close();
				}
			}
		});
	}

	public void showCard(String name) {
		cardName = name;
		((CardLayout) cardPanel.getLayout()).show(cardPanel, name);
	}

	public String getCardName() {
		return cardName;
	}

	public void setSubtitle(String subtitle) {
		subtitleLabel.setText(subtitle);
	}

	/** The question closing asks while busy. */
	public void showConfirmation(String title, String message) {
		confirmTitle = title;
		confirmMessage = message;
	}

	/** True when the dialog may close: it is not busy, or the user agrees. */
	public boolean confirmClose() {
		return !busy || confirmMessage == null
				|| JOptionPane.showConfirmDialog(this, confirmMessage, confirmTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public void close() {
		busy = false;
		confirmMessage = null;
		setVisible(false);
	}
}
