package com.elvazo.gui;

/**
 * "End Free Trial": opens the page where the evaluation is turned into a bought licence.
 */
final class EndTrialLabelMouseListener extends HelpMenuItemListener {

	EndTrialLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		NotificationsPopup.openPage(com.elvazo.consensys.common.AppConfig.upgradeUrl);
	}
}
