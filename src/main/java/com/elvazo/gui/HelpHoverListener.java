/*
 * Gives the toolbar hover base the help button and its grey and orange question mark images, along
 * with "Help" and 28 by 28.
 */
package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/**
 * The hover icon of the help button.
 */
final class HelpHoverListener extends ToolbarHoverListener {

	HelpHoverListener(ConsensysMainPanel main) {
		// The base class receives the label and size; the getters below supply the button and
		// images from the main panel.
		super(main, "Help", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.helpButton;
	}

	@Override
	Image greyImage() {
		return main.questionGreyImage;
	}

	@Override
	Image orangeImage() {
		return main.questionOrangeImage;
	}
}
