package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/** The hover of the toolbar's help (question mark) button. */
class HelpHoverListener extends ToolbarHoverListener {

	HelpHoverListener(ConsensysMainPanel main) {
		super(main, "Help", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.helpButton;
	}

	@Override
	Image hoverImage() {
		return main.questionOrangeImage;
	}

	@Override
	Image idleImage() {
		return main.questionGreyImage;
	}
}
