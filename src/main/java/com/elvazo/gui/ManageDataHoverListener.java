package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/** The hover of the toolbar's MANAGE DATA button. */
class ManageDataHoverListener extends ToolbarHoverListener {

	ManageDataHoverListener(ConsensysMainPanel main) {
		super(main, "ManageData Card", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.manageDataButton;
	}

	@Override
	Image hoverImage() {
		return main.manageDataOrangeImage;
	}

	@Override
	Image idleImage() {
		return main.homeIcon;
	}
}
