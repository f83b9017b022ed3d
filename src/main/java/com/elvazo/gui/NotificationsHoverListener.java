/*
 * Binds the toolbar hover base to the main panel's notifications button, under the name
 * Notifications, with the bell's grey and orange images.
 */
package com.elvazo.gui;

import java.awt.Image;

import javax.swing.AbstractButton;

/**
 * The hover icon of the notifications bell.
 */
final class NotificationsHoverListener extends ToolbarHoverListener {

	NotificationsHoverListener(ConsensysMainPanel main) {
		super(main, "Notifications", 28, 28);
	}

	@Override
	AbstractButton button() {
		return main.notificationsButton;
	}

	@Override
	Image greyImage() {
		return main.bellGreyImage;
	}

	@Override
	Image orangeImage() {
		return main.bellOrangeImage;
	}
}
