package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/** The hover of the toolbar's LIVE DATA button. */
class LiveDataHoverListener extends ToolbarHoverListener {

	LiveDataHoverListener(ConsensysMainPanel main) {
		super(main, "Live Data Card", 18, 24);
	}

	@Override
	AbstractButton button() {
		return main.bluetoothButton;
	}

	@Override
	Image hoverImage() {
		return main.bluetoothIconActive;
	}

	@Override
	Image idleImage() {
		return main.bluetoothGreyImage;
	}
}
