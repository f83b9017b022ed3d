package com.elvazo.gui;

/**
 * "User Guide": opens the user guide in the browser.
 */
final class UserGuideLabelMouseListener extends HelpMenuItemListener {

	UserGuideLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		NotificationsPopup.openPage(com.elvazo.consensys.common.AppConfig.userGuideUrl);
	}
}
