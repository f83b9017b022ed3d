package com.elvazo.treeTable.liveData;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds a live-data device row: state, name, the button icons, reception, battery, sample rate
 * and status.
 */
public final class LiveDataShimmerDetailsPanelRenderer {

	public JPanel createPanel(LiveDataNode node) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBackground(node.getColor());
		JLabel name = new JLabel(node.label, node.stateIcon, JLabel.LEFT);
		name.setForeground(node.foregroundColor);
		panel.add(name);
		panel.add(new JLabel(node.bluetoothIcon));
		panel.add(new JLabel(node.configureIcon));
		panel.add(new JLabel(node.calibrateIcon));
		panel.add(new JLabel(node.streamingIcon));
		panel.add(new JLabel(node.recordIcon));
		panel.add(new JLabel(node.getBatteryLevelText()));
		panel.add(new JLabel(node.samplingRateLabel));
		panel.add(new JLabel(node.getStatusText()));
		return panel;
	}
}
