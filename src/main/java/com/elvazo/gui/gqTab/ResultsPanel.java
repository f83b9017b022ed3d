package com.elvazo.gui.gqTab;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The RESULTS tab of the Manage Data card (Consensys edition).
 */
public final class ResultsPanel extends JPanel {

	public ResultsPanel() {
		super(new BorderLayout());
		add(new JLabel("Results"), BorderLayout.NORTH);
	}
}
