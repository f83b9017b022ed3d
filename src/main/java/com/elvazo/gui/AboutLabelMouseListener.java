package com.elvazo.gui;

/** The help menu's "About" entry: shows the about panel. */
class AboutLabelMouseListener extends HelpMenuLabelListener {

	AboutLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		main.aboutPanel.setVisible(true);
	}
}
