/*
 * Shows the trial name and selection map handed to configureProcessing in a label. NEXT passes a
 * copy of that map to the EXG setup panel's configureFilters and switches the card holder to the
 * configure card. CANCEL only hides the card holder. When AppConfig turns the select stage off,
 * configureProcessing makes the configureFilters call itself, so the configure card is filled
 * without NEXT. configureProcessing must run before NEXT, or trialName is still null.
 */
package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.elvazo.consensys.common.AppConfig;

/**
 * The "SELECT PROCESSING OPTION" card: the chosen trial and its selected data. NEXT goes on to the
 * signal selection, CANCEL closes the processing window.
 */
public final class ProcessDataSelectPanel extends JPanel {

	private final ConsensysMainPanel mainPanel;
	private final JLabel trialLabel = new JLabel();
	private String trialName;
	/**
	 * Starts empty, so NEXT before any configureProcessing copies an empty map instead of failing
	 * on null.
	 */
	private Map selections = new HashMap();

	public ProcessDataSelectPanel(final ConsensysMainPanel mainPanel, TreeMap stages) {
		super(new BorderLayout());
		this.mainPanel = mainPanel;
		JButton nextButton = new JButton("NEXT");
		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The new HashMap gives the setup panel its own map, so entries later added or
				// removed through one map do not show in the other; the values themselves are
				// shared.
				mainPanel.exgSetupPanel.configureFilters(trialName, new HashMap(selections), null, null);
				mainPanel.processDataCardHolder.showCard("ProcessData Configure Card");
			}
		});
		JButton cancelButton = new JButton("CANCEL");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainPanel.processDataCardHolder.setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancelButton);
		buttons.add(nextButton);
		add(trialLabel, BorderLayout.NORTH);
		add(new JLabel("Filter the signals and run the algorithms on them."), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	public void configureProcessing(String trialName, Map selections, Object trial) {
		this.trialName = trialName;
		this.selections = selections;
		// Keeps the caller's map itself; a null map fails here at size(). Three entries read "(3
		// trial(s) selected)".
		trialLabel.setText("Trial: " + trialName + " (" + selections.size() + " trial(s) selected)");
		// without the select stage (and card) the processing window opens on the configure card
		if (!AppConfig.isProcessingSelectEnabled()) {
			mainPanel.exgSetupPanel.configureFilters(trialName, new HashMap(selections), null, null);
		}
	}
}
