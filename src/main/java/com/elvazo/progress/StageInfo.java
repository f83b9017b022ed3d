/*
 * Describes one stage by its name and its successor's name, delegating its progress value to a
 * ProgressAverager.
 */
package com.elvazo.progress;

import java.util.List;

public final class StageInfo {
	private String name;
	private String previousStage;
	private String nextStage;

	private ProgressAverager averager;

	public StageInfo(String name, String previousStage, String nextStage) {
		this.name = name;
		this.previousStage = previousStage;
		this.nextStage = nextStage;

		averager = new ProgressAverager();
	}

	public final String getName() {
		return name;
	}

	public final String getNextStage() {
		return nextStage;
	}

	public final double getProgress() {
		return averager.getAverage();
	}

	/**
	 * Overwrites the average directly; a later setItemProgress recomputes it from item values and
	 * replaces this.
	 */
	public final void setProgress(double progress) {
		averager.setAverage(progress);
	}

	public final void setItemProgress(String item, double value) {
		averager.setItemValue(item, value);
	}

	/**
	 * Ready once initItems has run.
	 */
	public final boolean isReady() {
		return averager.isInitialized();
	}

	public final void initItems(List items) {
		averager.setItems(items);
	}

}
