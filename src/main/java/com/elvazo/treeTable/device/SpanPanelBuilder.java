/*
 * Lays out a span row as a transparent, left-aligned flow of labels, built anew on each call from
 * the node's fields. The constructor keeps nothing.
 */
package com.elvazo.treeTable.device;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds a span row's panel: icon and name, state, sample rate and device count.
 */
public final class SpanPanelBuilder {

	public SpanPanelBuilder(ShimmerNode node) {
	}

	public JPanel buildPanel(ShimmerNode node) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setOpaque(false);
		// A virtual span shows the not-initialised icon in place of the span icon.
		panel.add(new JLabel(node.name, node.isVirtualSpan() ? node.getSpanNotInitialisedIcon() : node.getSpanIcon(), JLabel.LEFT));
		panel.add(new JLabel(String.valueOf(node.getStateCell())));
		panel.add(new JLabel(node.getSampleRateText()));
		panel.add(new JLabel("Devices: " + node.getChildCountText()));
		// Channel, firmware and hardware appear only in the extended view.
		if (node.isShowExtended()) {
			panel.add(new JLabel("Channel " + node.getSpanIndexText() + ", FW " + node.firmwareVersion + ", HW " + node.hardwareVersion));
		}
		return panel;
	}
}
