package com.elvazo.gui;

/**
 * "Upgrade to PRO": opens the page where the Pro licence is bought.
 */
final class UpgradeLabelMouseListener extends HelpMenuItemListener {

	UpgradeLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		NotificationsPopup.openPage(com.elvazo.consensys.common.AppConfig.upgradeUrl);
	}
}
