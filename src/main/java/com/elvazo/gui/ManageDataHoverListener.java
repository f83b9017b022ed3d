/*
 * Binds the toolbar hover base to the manage-data button, passing the main panel and card name and
 * returning that panel's button and two images.
 */
package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/**
 * The hover icon of the MANAGE DATA tab.
 */
final class ManageDataHoverListener extends ToolbarHoverListener {

	ManageDataHoverListener(ConsensysMainPanel main) {
		super(main, "ManageData Card", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.manageDataButton;
	}

	@Override
	Image greyImage() {
		return main.homeIcon;
	}

	@Override
	Image orangeImage() {
		return main.manageDataOrangeImage;
	}
}
