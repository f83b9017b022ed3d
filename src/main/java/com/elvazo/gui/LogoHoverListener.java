package com.elvazo.gui;

/** The logo opens the home card, as the home button does, so hovering it lights the home button. */
class LogoHoverListener extends HomeButtonHoverListener {

	LogoHoverListener(ConsensysMainPanel main) {
		super(main);
	}
}
