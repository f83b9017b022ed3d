package com.elvazo.gui;

/**
 * "FAQ": opens the frequently asked questions in the browser.
 */
final class FaqLabelMouseListener extends HelpMenuItemListener {

	FaqLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		NotificationsPopup.openPage(com.elvazo.consensys.common.AppConfig.faqUrl);
	}
}
