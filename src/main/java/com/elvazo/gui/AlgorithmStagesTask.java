package com.elvazo.gui;

/** An analytics run started: its stages are listed as pending in the progress panel. */
final class AlgorithmStagesTask implements Runnable {
	private ConsensysMainPanel main;
	private String[] stages;

	AlgorithmStagesTask(ConsensysMainPanel main, String[] stages) {
		this.main = main;
		this.stages = stages;
	}

	@Override
	public final void run() {
		main.algorithmProcess.beginProcessing(stages);
	}
}
