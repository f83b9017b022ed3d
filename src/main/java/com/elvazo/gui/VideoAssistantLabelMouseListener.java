package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

/** The help menu's "Video Assistant" entry: opens the video assistant's page in the browser. */
class VideoAssistantLabelMouseListener extends HelpMenuLabelListener {

	VideoAssistantLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		browse(AppConfig.videoAssistantUrl);
	}
}
