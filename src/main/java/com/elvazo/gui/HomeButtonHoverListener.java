package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/**
 * The hover of the home button: orange while the mouse is over it; then the icon the home button
 * has for the card shown (on the home card the "hide home" icon, elsewhere the grey one).
 */
class HomeButtonHoverListener extends ToolbarHoverListener {

	HomeButtonHoverListener(ConsensysMainPanel main) {
		super(main, "", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.homeButton;
	}

	@Override
	Image hoverImage() {
		return main.homeOrangeImage;
	}

	@Override
	Image idleImage() {
		return main.currentCard.equals("Home Card") ? main.hideHomeImage : main.homeGreyImage;
	}
}
