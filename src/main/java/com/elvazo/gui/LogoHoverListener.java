package com.elvazo.gui;

/**
 * The logo opens the Home card, so hovering it lights the Home button.
 */
final class LogoHoverListener extends HomeButtonHoverListener {

	LogoHoverListener(ConsensysMainPanel main) {
		super(main);
	}
}
