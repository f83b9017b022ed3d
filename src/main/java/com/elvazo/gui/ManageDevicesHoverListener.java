package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/** The hover of the toolbar's MANAGE DEVICES button. */
class ManageDevicesHoverListener extends ToolbarHoverListener {

	ManageDevicesHoverListener(ConsensysMainPanel main) {
		super(main, "Setup Card", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.connectButton;
	}

	@Override
	Image hoverImage() {
		return main.manageDevicesOrangeImage;
	}

	@Override
	Image idleImage() {
		return main.manageDevicesGreyImage;
	}
}
