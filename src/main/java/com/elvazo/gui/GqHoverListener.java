package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/** The hover of the toolbar's GQ LIVE DATA button. */
class GqHoverListener extends ToolbarHoverListener {

	GqHoverListener(ConsensysMainPanel main) {
		super(main, "GQ Card", 30, 30);
	}

	@Override
	AbstractButton button() {
		return main.gqButton;
	}

	@Override
	Image orangeImage() {
		return main.analyticsIcon;
	}

	@Override
	Image greyImage() {
		return main.disconnectedImage;
	}
}
