package com.elvazo.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The Manage Data card of the Consensys edition: the trial data manager and the GQ trial views
 * (trials, events, results, summary), one tab each.
 */
public final class ManageDataTreePanel extends JPanel {

	public ManageDataTreePanel(ConsensysMainPanel mainPanel, ExportDataPanel dataManager, com.elvazo.gui.gqTab.EventTrialsPanel eventTrialsPanel,
			com.elvazo.gui.gqTab.TrialsTabPanel trialsTabPanel, com.elvazo.gui.gqTab.ResultsPanel resultsPanel, com.elvazo.gui.gqTab.SummaryPanel summaryPanel) {
		super(new BorderLayout());
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("DATA", dataManager);
		tabs.addTab("TRIALS", trialsTabPanel);
		tabs.addTab("EVENTS", eventTrialsPanel);
		tabs.addTab("RESULTS", resultsPanel);
		tabs.addTab("SUMMARY", summaryPanel);
		add(tabs, BorderLayout.CENTER);
	}
}
