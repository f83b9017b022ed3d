package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/**
 * The hover icon of the GQ LIVE DATA tab.
 */
final class GqHoverListener extends ToolbarHoverListener {

	GqHoverListener(ConsensysMainPanel main) {
		super(main, "GQ Card", 30, 30);
	}

	@Override
	AbstractButton button() {
		return main.gqButton;
	}

	@Override
	Image greyImage() {
		return main.disconnectedImage;
	}

	@Override
	Image orangeImage() {
		return main.analyticsIcon;
	}
}
