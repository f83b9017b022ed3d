package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/** The hover of the toolbar's notifications (bell) button. */
class NotificationsHoverListener extends ToolbarHoverListener {

	NotificationsHoverListener(ConsensysMainPanel main) {
		super(main, "Notifications", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.notificationsButton;
	}

	@Override
	Image hoverImage() {
		return main.bellOrangeImage;
	}

	@Override
	Image idleImage() {
		return main.bellGreyImage;
	}
}
