/*
 * Builds a dialog owned by the main frame: a grey heading and subtitle, a card area whose first
 * card is the table with a progress bar and status line, and a button row the subclass fills in
 * initButtons. Every close request, whether from the window's close box or from code, goes through
 * requestClose, which asks for confirmation only while busy is true.
 */
package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

/**
 * A progress dialog: a heading and a message on top, a table of items with an overall progress bar
 * and status line in the middle (the first card of cardPanel), and the subclass's buttons below.
 * Closing it while busy asks for confirmation first.
 */
public abstract class BasePanel extends JDialog {

	protected String panelTitle;
	protected JLabel headingLabel = new JLabel();
	protected JLabel infoLabel = new JLabel();
	protected JLabel statusLabel = new JLabel(" ");
	protected JTable table = new JTable();
	protected JProgressBar progressBar = new JProgressBar(0, 100);
	protected JPanel buttonPanel = new JPanel();
	protected JPanel cardPanel = new JPanel(new CardLayout());
	/**
	 * Read by requestClose to decide whether closing must be confirmed; closePanel sets it back to
	 * false.
	 */
	protected Boolean busy = Boolean.FALSE;
	/**
	 * Default wording of the close question, replaced through setCloseConfirmation.
	 */
	private String closeTitle = "Close?";
	private String closeMessage = "This operation is still running. Close anyway?";

	public BasePanel(String panelTitle, ConsensysMainPanel parent) {
		// The title also serves as the heading, and the subtitle is left empty.
		this(panelTitle, panelTitle, "", parent);
	}

	public BasePanel(String panelTitle, String title, String subtitle, ConsensysMainPanel parent) {
		super(ConsensysMainPanel.mainFrame, title);
		this.panelTitle = panelTitle;
		// Without this the close box would dispose the dialog at once, skipping the busy check in
		// requestClose.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				requestClose(Boolean.TRUE);
			}
		});

		headingLabel.setText(title);
		headingLabel.setFont(new Font("Calibri", Font.BOLD, 20));
		headingLabel.setForeground(Color.gray);
		infoLabel.setText(subtitle);
		infoLabel.setForeground(Color.gray);
		JPanel header = new JPanel();
		header.setLayout(new BoxLayout(header, BoxLayout.Y_AXIS));
		header.setBackground(Color.white);
		header.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		header.add(headingLabel);
		header.add(infoLabel);

		progressBar.setForeground(AppConfig.sageColor);
		JPanel progressPanel = new JPanel(new BorderLayout(0, 5));
		progressPanel.setBackground(Color.white);
		progressPanel.add(progressBar, BorderLayout.NORTH);
		progressPanel.add(statusLabel, BorderLayout.SOUTH);

		JPanel tablePanel = new JPanel(new BorderLayout(0, 10));
		tablePanel.setBackground(Color.white);
		tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 10, 15));
		tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
		tablePanel.add(progressPanel, BorderLayout.SOUTH);
		// The table card is registered under panelTitle, so showCard(panelTitle) brings it back
		// after another card was shown.
		cardPanel.add(tablePanel, panelTitle);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBackground(Color.white);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 15, 15));
		// Under BorderLayout.SOUTH only the height of 60 counts; the width stretches to the
		// dialog's.
		buttonPanel.setPreferredSize(new Dimension(100, 60));
		// Runs inside the superclass constructor, before the subclass's own field initializers, so
		// an override must not rely on subclass fields already being set.
		initButtons();

		getContentPane().setBackground(Color.white);
		getContentPane().add(header, BorderLayout.NORTH);
		getContentPane().add(cardPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setSize(700, 500);
		setLocationRelativeTo(ConsensysMainPanel.mainFrame);
	}

	/** Adds the dialog's buttons to buttonPanel. */
	public abstract void initButtons();

	public final void setCloseConfirmation(String title, String message) {
		closeTitle = title;
		closeMessage = message;
	}

	public final String getCloseConfirmationTitle() {
		return closeTitle;
	}

	public final String getCloseConfirmationMessage() {
		return closeMessage;
	}

	/** Closes at once when idle; while busy only after the user confirms. */
	public void requestClose(Boolean requested) {
		// When idle the dialog closes without asking; when busy, any answer but Yes, including
		// dismissing the question, keeps it open.
		if (!busy.booleanValue() || JOptionPane.showConfirmDialog(this, closeMessage, closeTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			closePanel();
		}
	}

	public final void closePanel() {
		// Reset before disposing so that, if the dialog is shown again, closing it will not ask
		// until busy is set again.
		busy = Boolean.FALSE;
		dispose();
	}

	/** Shows the card of cardPanel with this name (the first card is the panel's own). */
	public final void showCard(String name) {
		((CardLayout) cardPanel.getLayout()).show(cardPanel, name);
	}

	/**
	 * Revalidates first so any changed components are laid out before the repaint.
	 */
	public final void refreshPanel() {
		revalidate();
		repaint();
	}

}
