package com.elvazo.gui;

/**
 * "Help": opens the user guide in the browser.
 */
final class HelpLabelMouseListener extends HelpMenuItemListener {

	HelpLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		NotificationsPopup.openPage(com.elvazo.consensys.common.AppConfig.userGuideUrl);
	}
}
