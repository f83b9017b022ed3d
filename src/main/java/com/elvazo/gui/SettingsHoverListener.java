/*
 * Passes settingsGreyImage, settingsOrangeImage and the card name "Settings" to
 * ToolbarHoverListener, which swaps the icons.
 */
package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/**
 * The hover icon of the settings gear.
 */
final class SettingsHoverListener extends ToolbarHoverListener {

	SettingsHoverListener(ConsensysMainPanel main) {
		// Hover icons are scaled to 28 x 28.
		super(main, "Settings", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.refreshButton;
	}

	@Override
	Image greyImage() {
		return main.settingsGreyImage;
	}

	@Override
	Image orangeImage() {
		return main.settingsOrangeImage;
	}
}
