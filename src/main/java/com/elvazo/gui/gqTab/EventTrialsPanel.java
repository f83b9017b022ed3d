package com.elvazo.gui.gqTab;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.elvazo.gui.ConsensysMainPanel;

/**
 * The EVENTS tab of the Manage Data card (Consensys edition): the trials grouped as the grouping
 * says; internal builds show the event ids too.
 */
public final class EventTrialsPanel extends JPanel {

	public EventTrialsPanel(ConsensysMainPanel mainPanel, boolean showIds, TrialGrouping grouping) {
		super(new BorderLayout());
		add(new JLabel(grouping == TrialGrouping.TRIALS_PER_EVENT ? "Trials per event" : "Events"), BorderLayout.NORTH);
	}
}
