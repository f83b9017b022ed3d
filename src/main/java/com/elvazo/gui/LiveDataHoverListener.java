/*
 * Supplies ToolbarHoverListener with the main panel's Bluetooth button and its grey and active
 * images for the Live Data Card tab; the orange image is the active icon.
 */
package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/**
 * The hover icon of the LIVE DATA tab.
 */
final class LiveDataHoverListener extends ToolbarHoverListener {

	LiveDataHoverListener(ConsensysMainPanel main) {
		super(main, "Live Data Card", 18, 24);
	}

	@Override
	AbstractButton button() {
		return main.bluetoothButton;
	}

	@Override
	Image greyImage() {
		return main.bluetoothGreyImage;
	}

	@Override
	Image orangeImage() {
		return main.bluetoothIconActive;
	}
}
