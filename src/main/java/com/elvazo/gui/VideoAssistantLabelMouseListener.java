package com.elvazo.gui;

/**
 * "Video Assistant": opens the video tutorials in the browser.
 */
final class VideoAssistantLabelMouseListener extends HelpMenuItemListener {

	VideoAssistantLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		NotificationsPopup.openPage(com.elvazo.consensys.common.AppConfig.videoAssistantUrl);
	}
}
