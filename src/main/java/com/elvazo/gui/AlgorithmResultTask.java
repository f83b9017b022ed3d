package com.elvazo.gui;

import com.elvazo.progress.MultiStageProgress;

/** An analytics run ended with its result: the progress panel shows the final stages and enables DONE. */
final class AlgorithmResultTask implements Runnable {
	private ConsensysMainPanel main;
	private MultiStageProgress progress;

	AlgorithmResultTask(ConsensysMainPanel main, MultiStageProgress progress) {
		this.main = main;
		this.progress = progress;
	}

	@Override
	public final void run() {
		main.algorithmProcess.updateProgress(progress);
		main.algorithmProcess.finishProcessing();
	}
}
