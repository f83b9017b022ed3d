/*
 * Builds the wizard card once and lets the controller restyle it for each step: showStep fills the
 * labels, picks one card of a CardLayout keyed by StepContentType names and sets up the buttons,
 * while setBusy, setProgress and setStatus change the content and status line between steps. The
 * Back and Next buttons are package-visible so the controller can attach their listeners.
 */
package com.elvazo.neuhome;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * The NeuHome wizard card: the current step's title, text and hint, its content (a busy bar, an
 * image, a label or the pairing progress), a status line and the Back and Next (on the scan step,
 * Scan) buttons.
 */
public class NeuHomePanel extends JPanel {

	final JButton backButton = new JButton("Back");
	final JButton nextButton = new JButton("Next");
	JLabel titleLabel = new JLabel(" ");
	private JLabel textLabel = new JLabel(" ");
	private JLabel hintLabel = new JLabel(" ");
	private JLabel statusLabel = new JLabel(" ");
	private JLabel imageLabel = new JLabel("", SwingConstants.CENTER);
	private JLabel subTextLabel = new JLabel("", SwingConstants.CENTER);
	private JProgressBar busyBar = new JProgressBar();
	private JProgressBar progressBar = new JProgressBar(0, 100);
	private JPanel content = new JPanel(new CardLayout());

	public NeuHomePanel() {
		super(new BorderLayout(0, 15));
		setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 20f));
		JPanel top = new JPanel(new BorderLayout(0, 5));
		top.add(titleLabel, BorderLayout.NORTH);
		top.add(textLabel, BorderLayout.CENTER);
		top.add(hintLabel, BorderLayout.SOUTH);
		busyBar.setIndeterminate(true);
		progressBar.setStringPainted(true);
		// Each card is registered under an enum constant's name, so showStep can select it with
		// contentType.name(); no VIDEO card is added.
		content.add(new JPanel(), StepContentType.NULL.name());
		content.add(busyBar, StepContentType.LOAD.name());
		content.add(imageLabel, StepContentType.IMAGE.name());
		content.add(subTextLabel, StepContentType.LABEL.name());
		content.add(progressBar, StepContentType.CUSTOM.name());
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(statusLabel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		buttons.add(nextButton);
		bottom.add(buttons, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
	}

	/** Shows a step; a VIDEO step shows its text only (the guide plays outside the wizard). */
	void showStep(SetupStep step) {
		titleLabel.setText(step.title);
		textLabel.setText(step.text);
		hintLabel.setText(step.hint);
		subTextLabel.setText(step.subText);
		statusLabel.setText(" ");
		// A busy step shows the indeterminate bar, except a VIDEO step, which the check below
		// turns to the empty card.
		String card = step.busy ? StepContentType.LOAD.name() : step.contentType.name();
		// Without an image path, the image label keeps the icon of an earlier step.
		if (step.contentType == StepContentType.IMAGE && step.imagePath != null) {
			imageLabel.setIcon(new ImageIcon(NeuHomePanel.class.getResource(step.imagePath)));
		}
		if (step.contentType == StepContentType.VIDEO) {
			card = StepContentType.NULL.name();
		}
		if (step.contentType == StepContentType.CUSTOM) {
			progressBar.setValue(0);
		}
		((CardLayout) content.getLayout()).show(content, card);
		backButton.setVisible(step.showBack);
		// the scan step waits for its pairing, which its Scan button starts
		nextButton.setText(step.action == StepAction.SCAN ? "Scan" : "Next");
		// && binds before ||, so Next shows for a step that neither waits nor is last, and on
		// every SCAN step; a waiting SCAN step, for example, still shows its Scan button.
		nextButton.setVisible(!step.waitsForEvent && !step.lastStep || step.action == StepAction.SCAN);
	}

	/**
	 * Ending busy shows the pairing progress card, whatever the step's own content type.
	 */
	void setBusy(boolean busy) {
		((CardLayout) content.getLayout()).show(content, busy ? StepContentType.LOAD.name() : StepContentType.CUSTOM.name());
	}

	void setProgress(int percent, boolean failed) {
		progressBar.setValue(percent);
		// On failure the bar keeps its value but reads Failed instead of a percentage.
		progressBar.setString(failed ? "Failed" : percent + "%");
	}

	void setStatus(String status) {
		statusLabel.setText(status);
	}
}
