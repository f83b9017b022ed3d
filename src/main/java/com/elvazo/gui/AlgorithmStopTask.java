package com.elvazo.gui;

/** A GSR analytics run was stopped: the partial results are taken off the Analytics tab. */
final class AlgorithmStopTask implements Runnable {
	private ConsensysMainPanel main;

	AlgorithmStopTask(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public final void run() {
		main.analyticsPanel.dataModel.clear();
	}
}
