package com.elvazo.gui.gqTab;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.elvazo.gui.ConsensysMainPanel;

/**
 * The TRIALS tab of the Manage Data card (Consensys edition).
 */
public final class TrialsTabPanel extends JPanel {

	public TrialsTabPanel(ConsensysMainPanel mainPanel) {
		super(new BorderLayout());
		add(new JLabel("Trials"), BorderLayout.NORTH);
	}
}
