/*
 * Gives the toolbar hover base the Home button and its grey and orange home images, along with
 * "Home Card" and 28 by 28.
 */
package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/**
 * The hover icon of the Home button.
 */
class HomeButtonHoverListener extends ToolbarHoverListener {

	HomeButtonHoverListener(ConsensysMainPanel main) {
		// The base class receives the label and size; the getters supply the button and images
		// from the main panel.
		super(main, "Home Card", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.homeButton;
	}

	@Override
	Image greyImage() {
		return main.homeGreyImage;
	}

	@Override
	Image orangeImage() {
		return main.homeOrangeImage;
	}
}
