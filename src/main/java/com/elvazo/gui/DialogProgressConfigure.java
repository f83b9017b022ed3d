package com.elvazo.gui;

import com.elvazo.comms.RequestItem;

/**
 * The progress of writing a configuration to the devices: the dock jobs, the requests sent and
 * the messages received.
 */
public final class DialogProgressConfigure extends ProgressConfigureHolder {

	public DialogProgressConfigure(ConsensysMainPanel mainPanel) {
		super(mainPanel, "Configuring Devices");
	}

	/** A request's progress code is its percentage done. */
	public void updateRequest(RequestItem requestItem) {
		progressBar.setValue(requestItem.progressCode);
		showMessage(String.valueOf(requestItem));
	}
}
