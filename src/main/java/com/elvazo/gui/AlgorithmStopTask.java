package com.elvazo.gui;

/** An analytics algorithm was stopped during a GSR stage: its progress panel closes. */
class AlgorithmStopTask implements Runnable {

	private final ConsensysMainPanel main;

	AlgorithmStopTask(ConsensysMainPanel main) {
		this.main = main;
	}

	@Override
	public void run() {
		main.algorithmProcess.requestClose(Boolean.TRUE);
	}
}
