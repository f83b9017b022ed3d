package com.elvazo.gui;

import com.elvazo.progress.MultiStageProgress;

/** An analytics algorithm finished: its progress panel shows the last progress and ends. */
class AlgorithmResultTask implements Runnable {

	private final ConsensysMainPanel main;
	private final MultiStageProgress progress;

	AlgorithmResultTask(ConsensysMainPanel main, MultiStageProgress progress) {
		this.main = main;
		this.progress = progress;
	}

	@Override
	public void run() {
		main.algorithmProcess.updateProgress(progress);
		main.algorithmProcess.finishProcessing();
	}
}
