package com.elvazo.gui;

/**
 * The progress of pairing or unpairing Bluetooth devices.
 */
public final class DialogProgressBtPairUnpair extends ProgressConfigureHolder {

	public DialogProgressBtPairUnpair(ConsensysMainPanel mainPanel) {
		super(mainPanel, "Bluetooth Pairing");
	}

	public void onProgress(Object state) {
		showMessage(String.valueOf(state));
		if (!isVisible()) {
			setVisible(true);
		}
	}
}
