package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

/** The help menu's "Upgrade to PRO" entry: opens the ConsensysPRO page in the browser. */
class UpgradeLabelMouseListener extends HelpMenuLabelListener {

	UpgradeLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		browse(AppConfig.upgradeUrl);
	}
}
