package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

import java.io.File;

import javax.swing.JOptionPane;

/** The help menu's "End Free Trial" entry: after a confirmation, removes the evaluation licence; the next start runs as the edition the remaining licence gives. */
class EndTrialLabelMouseListener extends HelpMenuLabelListener {

	EndTrialLabelMouseListener(ConsensysMainPanel main) {
		super(main);
	}

	@Override
	void open() {
		if (JOptionPane.showConfirmDialog(null, "End the free trial of ConsensysPRO?", "End Free Trial", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			new File(AppConfig.licenseFilePath).delete();
			JOptionPane.showMessageDialog(null, "The free trial has ended. Please restart " + AppConfig.appName + ".", "End Free Trial", JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
