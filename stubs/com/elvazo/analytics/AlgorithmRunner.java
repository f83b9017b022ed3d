package com.elvazo.analytics;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.progress.MultiStageProgress;
import com.elvazo.progress.ProgressBase;
import com.elvazo.progress.ProgressCollection;
import com.elvazo.progress.ProgressStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the analytics engine's algorithm runner (the GSR Z-score and peak count algorithms
 * are not part of this program). A run goes through the algorithm's stages, one item per
 * respondent given, one item per tick, and reports each step to the session's algorithm
 * callbacks (start, update, result); a cancel stops it and reports the stop. It computes no
 * values, so no results are reported.
 */
public class AlgorithmRunner {

	private final ConsensysSessionManager session;
	private ProgressStage activeStage = ProgressStage.NONE;
	private MultiStageProgress progress;
	private List items;
	private int itemIndex;
	private Timer timer;

	AlgorithmRunner(ConsensysSessionManager session) {
		this.session = session;
	}

	public synchronized ProgressStage getActiveStage() {
		return activeStage;
	}

	public void runZScore(List respondents) {
		start(ProgressStage.ZSCORE, new MultiStageProgress(ProgressStage.ZSCORE, false), respondents);
	}

	public void runPeakDetection(List respondents) {
		start(ProgressStage.PEAK, new MultiStageProgress(ProgressStage.PEAK), respondents);
	}

	public void cancelZScore() {
		cancel(ProgressStage.ZSCORE);
	}

	public void cancelPeakDetection() {
		cancel(ProgressStage.PEAK);
	}

	private synchronized void start(ProgressStage stage, MultiStageProgress stageProgress, List respondents) {
		if (activeStage != ProgressStage.NONE) {
			return;
		}
		activeStage = stage;
		progress = stageProgress;
		items = new ArrayList(respondents);
		session.onAlgorithmStart(progress);
		timer = new Timer("AlgorithmRunner", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				step();
			}
		}, 100, 100);
	}

	private synchronized void step() {
		if (activeStage == ProgressStage.NONE) {
			return;
		}
		if (!progress.isCurrentStageReady()) {
			ProgressCollection stageItems = new ProgressCollection();
			for (Object item : items) {
				stageItems.items.put(String.valueOf(item), new ProgressBase());
			}
			progress.setStageItems(stageItems);
			itemIndex = 0;
		}
		if (itemIndex < items.size()) {
			progress.updateStageProgress(String.valueOf(items.get(itemIndex++)), 100);
			session.onAlgorithmUpdate(progress);
		}
		if (itemIndex >= items.size()) {
			progress.advance(null);
			if (progress.isFinished()) {
				timer.cancel();
				activeStage = ProgressStage.NONE;
				session.onAlgorithmResult(progress);
			} else {
				session.onAlgorithmUpdate(progress);
			}
		}
	}

	private synchronized void cancel(ProgressStage stage) {
		if (activeStage == stage) {
			timer.cancel();
			activeStage = ProgressStage.NONE;
			session.onAlgorithmStop(progress);
		}
	}
}
