package com.elvazo.gui;

import com.elvazo.progress.ProgressCollection;

/** New series data of a GSR stage: the analytics table shows the rows added meanwhile. */
class SeriesDataTask implements Runnable {

	private final ConsensysMainPanel main;
	private final ProgressCollection deltaList;

	SeriesDataTask(ConsensysMainPanel main, ProgressCollection deltaList) {
		this.main = main;
		this.deltaList = deltaList;
	}

	@Override
	public void run() {
		main.analyticsPanel.dataModel.fireTableDataChanged();
	}
}
