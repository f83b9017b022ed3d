package com.elvazo.gui;

/**
 * "About": shows the About window.
 */
final class AboutLabelMouseListener extends HelpMenuItemListener {

	AboutLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		main.aboutPanel.setVisible(true);
	}
}
