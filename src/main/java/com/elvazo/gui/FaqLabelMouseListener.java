package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

/** The help menu's "FAQ" entry: opens the frequently asked questions in the browser. */
class FaqLabelMouseListener extends HelpMenuLabelListener {

	FaqLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		browse(AppConfig.faqUrl);
	}
}
