package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

/** The help menu's "User Guide" entry: opens the user guide in the browser. */
class UserGuideLabelMouseListener extends HelpMenuLabelListener {

	UserGuideLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		browse(AppConfig.userGuideUrl);
	}
}
