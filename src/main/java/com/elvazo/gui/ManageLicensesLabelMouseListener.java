package com.elvazo.gui;

/**
 * "Manage Licenses": opens the folder that holds the licence file.
 */
final class ManageLicensesLabelMouseListener extends HelpMenuItemListener {

	ManageLicensesLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		openFile(new java.io.File(com.elvazo.consensys.common.AppConfig.licenseFilePath).getParent());
	}
}
