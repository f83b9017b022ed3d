/*
 * Binds the shared toolbar hover behaviour to the analytics button and the main panel's orange and
 * grey analytics images.
 */
package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/** The hover of the toolbar's ANALYTICS button. */
class AnalyticsHoverListener extends ToolbarHoverListener {

	AnalyticsHoverListener(ConsensysMainPanel main) {
		super(main, "Analytics Panel", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.analyticsButton;
	}

	@Override
	Image orangeImage() {
		return main.analyticsIconActive;
	}

	@Override
	Image greyImage() {
		return main.analyticsGreyImage;
	}
}
