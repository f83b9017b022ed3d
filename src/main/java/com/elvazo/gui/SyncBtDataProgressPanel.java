package com.elvazo.gui;

import java.util.TreeMap;

/**
 * The progress of syncing the Bluetooth data of a trial, file by file. DONE closes the sync
 * window.
 */
public final class SyncBtDataProgressPanel extends ProcessDataProgressPanel {

	public SyncBtDataProgressPanel(ConsensysMainPanel mainPanel, TreeMap stages) {
		super(mainPanel, stages);
	}

	@Override
	protected void close() {
		mainPanel.syncCardHolder.setVisible(false);
	}
}
