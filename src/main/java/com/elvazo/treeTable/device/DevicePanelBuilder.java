package com.elvazo.treeTable.device;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * Builds a device row's panel: a ShimmerInfoPanel made once and refreshed on later builds.
 */
public final class DevicePanelBuilder {
	/** Colour of values with nothing to flag. */
	public static Color defaultColor = ColoredPanel.defaultColor;

	private ShimmerInfoPanel infoPanel;

	public DevicePanelBuilder(ShimmerNode node) {
	}

	public JPanel buildPanel(ShimmerNode node) {
		if (infoPanel == null) {
			infoPanel = new ShimmerInfoPanel(node);
			return infoPanel;
		}
		return infoPanel.refresh(node);
	}
}
