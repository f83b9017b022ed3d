package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/**
 * The hover icon of the ANALYTICS tab.
 */
final class AnalyticsHoverListener extends ToolbarHoverListener {

	AnalyticsHoverListener(ConsensysMainPanel main) {
		super(main, "Analytics Panel", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.analyticsButton;
	}

	@Override
	Image greyImage() {
		return main.analyticsGreyImage;
	}

	@Override
	Image orangeImage() {
		return main.analyticsIconActive;
	}
}
