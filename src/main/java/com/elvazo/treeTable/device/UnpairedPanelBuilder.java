package com.elvazo.treeTable.device;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds the panel of the row that groups the devices with no span.
 */
public final class UnpairedPanelBuilder {

	public UnpairedPanelBuilder(ShimmerNode node) {
	}

	public JPanel buildPanel(ShimmerNode node) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setOpaque(false);
		panel.add(new JLabel(node.name + " (" + node.getChildCount() + ")", node.getUnpairedIcon(), JLabel.LEFT));
		return panel;
	}
}
