package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/** The hover of the toolbar's settings (gear) button. */
class SettingsHoverListener extends ToolbarHoverListener {

	SettingsHoverListener(ConsensysMainPanel main) {
		super(main, "Settings", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.refreshButton;
	}

	@Override
	Image hoverImage() {
		return main.settingsOrangeImage;
	}

	@Override
	Image idleImage() {
		return main.settingsGreyImage;
	}
}
