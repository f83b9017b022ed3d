package com.elvazo.gui;

/**
 * "User Guide": opens the documentation folder, which holds the user guides.
 */
final class UserGuideLabelMouseListener extends HelpMenuItemListener {

	UserGuideLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		openFile(com.elvazo.consensys.common.AppConfig.documentationDir);
	}
}
