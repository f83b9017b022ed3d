package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

/** The help menu's "Help" entry: opens the user guide in the browser. */
class HelpLabelMouseListener extends HelpMenuLabelListener {

	HelpLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		browse(AppConfig.userGuideUrl);
	}
}
