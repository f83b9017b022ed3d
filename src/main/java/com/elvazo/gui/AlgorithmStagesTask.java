package com.elvazo.gui;

/** An analytics algorithm started: its progress dialog lists the stages and opens. */
class AlgorithmStagesTask implements Runnable {

	private final ConsensysMainPanel main;
	private final String[] stages;

	AlgorithmStagesTask(ConsensysMainPanel main, String[] stages) {
		this.main = main;
		this.stages = stages;
	}

	@Override
	public void run() {
		main.algorithmProcess.beginProcessing(stages);
		main.algorithmProcess.setVisible(true);
	}
}
