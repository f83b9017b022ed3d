package com.elvazo.gui.gqTab;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The SUMMARY tab of the Manage Data card (Consensys edition).
 */
public final class SummaryPanel extends JPanel {

	public SummaryPanel() {
		super(new BorderLayout());
		add(new JLabel("Summary"), BorderLayout.NORTH);
	}
}
