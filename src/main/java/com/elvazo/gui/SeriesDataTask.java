package com.elvazo.gui;

import com.elvazo.progress.ProgressBase;
import com.elvazo.progress.ProgressCollection;

import java.util.Iterator;
import java.util.Map;

/** Progress of the items (devices) of the running GSR stage: the stage and the panel follow it. */
final class SeriesDataTask implements Runnable {
	private ConsensysMainPanel main;
	private ProgressCollection deltaList;

	SeriesDataTask(ConsensysMainPanel main, ProgressCollection deltaList) {
		this.main = main;
		this.deltaList = deltaList;
	}

	@Override
	public final void run() {
		for (Iterator it = deltaList.items.entrySet().iterator(); it.hasNext();) {
			Map.Entry item = (Map.Entry) it.next();
			main.currentProgress.updateStageProgress(String.valueOf(item.getKey()), ((ProgressBase) item.getValue()).percent);
		}
		main.algorithmProcess.updateProgress(main.currentProgress);
	}
}
