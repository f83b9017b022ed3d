package com.elvazo.treeTable.liveData;

import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds a live-data device row: state, name, the buttons (each label named by its ButtonType),
 * the record icon, battery, sample rate and status.
 */
public final class LiveDataShimmerDetailsPanelRenderer {

	public JPanel createPanel(LiveDataNode node) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBackground(node.getColor());
		JLabel name = new JLabel(node.label, node.stateIcon, JLabel.LEFT);
		name.setForeground(node.foregroundColor);
		panel.add(name);
		panel.add(button(ButtonType.BTN_CONNECT_DISCONNECT, node.bluetoothIcon, node.isAvailableAndActive() ? "DISCONNECT" : "CONNECT"));
		panel.add(button(ButtonType.BTN_CONFIGURE, node.configureIcon, "CONFIGURE"));
		panel.add(button(ButtonType.BTN_CALIBRATE, node.calibrateIcon, "CALIBRATE"));
		panel.add(button(ButtonType.BTN_STREAM, node.streamingIcon, node.isStreaming ? "STOP STREAMING" : "START STREAMING"));
		panel.add(new JLabel(node.recordIcon));
		panel.add(new JLabel(node.getBatteryLevelText()));
		panel.add(new JLabel(node.samplingRateLabel));
		panel.add(new JLabel(node.getStatusText()));
		return panel;
	}

	/** A button of the row, named by its type and captioned, as the row's icons are placeholders. */
	private static JLabel button(ButtonType type, ImageIcon icon, String text) {
		JLabel label = new JLabel(text, icon, JLabel.LEFT);
		label.setName(type.name());
		return label;
	}
}
