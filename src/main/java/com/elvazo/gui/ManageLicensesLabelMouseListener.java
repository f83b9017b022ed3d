package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

import javax.swing.JOptionPane;

/** The help menu's "Manage Licenses" entry: shows the edition, where its licence file is, and the key of this computer that a licence is issued for. */
class ManageLicensesLabelMouseListener extends HelpMenuLabelListener {

	ManageLicensesLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		JOptionPane.showMessageDialog(null, "Edition: " + AppConfig.getEdition().getName() + "\nLicence file: " + AppConfig.licenseFilePath
				+ "\nMachine key: " + AppConfig.getMachineKey(), "Manage Licenses", JOptionPane.INFORMATION_MESSAGE);
	}
}
