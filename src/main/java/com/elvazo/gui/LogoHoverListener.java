package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/**
 * The logo opens the Home card, so hovering it lights the Home button.
 */
final class LogoHoverListener extends ToolbarHoverListener {

	LogoHoverListener(ConsensysMainPanel main) {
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
