package com.elvazo.gui;

/**
 * "Help": opens the support pages in the browser.
 */
final class HelpLabelMouseListener extends HelpMenuItemListener {

	HelpLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		NotificationsPopup.openPage(SITE + "support/");
	}
}
