/*
 * Binds the toolbar hover base to the main panel's connect button under the Setup card name,
 * returning the main panel's grey and orange device-management images.
 */
package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/**
 * The hover icon of the MANAGE DEVICES tab.
 */
final class ManageDevicesHoverListener extends ToolbarHoverListener {

	ManageDevicesHoverListener(ConsensysMainPanel main) {
		super(main, "Setup Card", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.connectButton;
	}

	@Override
	Image greyImage() {
		return main.manageDevicesGreyImage;
	}

	@Override
	Image orangeImage() {
		return main.manageDevicesOrangeImage;
	}
}
