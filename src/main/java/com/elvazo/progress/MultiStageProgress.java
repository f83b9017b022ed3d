/*
 * Runs a job as a chain of named stages, each a StageInfo linked to the next by name, chosen by
 * the ProgressStage passed to a constructor. Per-stage progress arrives through
 * updateStageProgress, either as one value or per item once setStageItems has loaded the item
 * names. advance then moves currentStage along the chain or straight to "Finished". After each
 * change the values of all stages are summed and passed to the inherited update, against a total
 * of 100 per stage.
 */
package com.elvazo.progress;

import com.elvazo.driverUtilities.DebugLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class MultiStageProgress extends ProgressBase {
	private static boolean loggingEnabled = true;
	private static boolean debugEnabled = true;

	static {
		new DebugLogger("MultiStageProgressDetails", loggingEnabled, debugEnabled);
	}

	/**
	 * Names the active stage; it is null when no stages were built, and "Finished" after the last
	 * stage.
	 */
	private String currentStage;
	/**
	 * Set by advance on reaching "Finished", to whether done equals total at that point.
	 */
	private boolean finished;
	private LinkedHashMap stages = new LinkedHashMap();
	@SuppressWarnings("unused")
	private ProgressStage stage = ProgressStage.NONE;

	public MultiStageProgress(ProgressStage progressStage) {
		this.stage = progressStage;
		finished = false;

		// A null stage leaves the map empty and currentStage null, so later lookups find nothing
		// and the summed progress stays zero.
		if (progressStage == null) {
			return;
		}

		switch(progressStage) {

		case SCAN_SPECTRUM_AND_ASSIGN_CHANNELS:
		{
			stages.put("Scanning spectrum", new StageInfo("Scanning spectrum", null, "Assigning channels"));
			this.stages.put("Assigning channels", new StageInfo("Assigning channels", "Scanning spectrum", "Configuring Shimmers"));
			this.stages.put("Configuring Shimmers", new StageInfo("Configuring Shimmers", "Assigning channels", "Finished"));

			setCurrentStage("Scanning spectrum");
			break;
		}
		case SCAN_COPY_PARSE_PROCESS:
		{
			stages.put("Scanning SD", new StageInfo("Scanning SD", null, "Copying"));
			this.stages.put("Copying", new StageInfo("Copying", "Scanning SD", "Importing"));
			this.stages.put("Importing", new StageInfo("Importing", "Copying", "Processing data"));
			this.stages.put("Processing data", new StageInfo("Processing data", "Importing", "Finished"));

			setCurrentStage("Scanning SD");
			break;
		}
		case SCAN_COPY_PARSE_DELETE:
		{
			stages.put("Scanning SD", new StageInfo("Scanning SD", null, "Copying"));
			this.stages.put("Copying", new StageInfo("Copying", "Scanning SD", "Importing"));
			this.stages.put("Importing", new StageInfo("Importing", "Copying", "Deleting"));
			this.stages.put("Deleting", new StageInfo("Deleting", "Importing", "Finished"));

			setCurrentStage("Scanning SD");
			break;
		}
		case SCAN_COPY:
		{
			stages.put("Scanning SD", new StageInfo("Scanning SD", null, "Copying"));
			this.stages.put("Copying", new StageInfo("Copying", "Scanning SD", "Finished"));

			setCurrentStage("Scanning SD");

			break;
		}
		case DELETE_ONLY:
		{
			stages.put("Deleting", new StageInfo("Deleting", null, "Finished"));
			setCurrentStage("Deleting");

			break;
		}
		case SCAN_DELETE:
		{
			stages.put("Scanning SD", new StageInfo("Scanning SD", null, "Deleting"));
			this.stages.put("Deleting", new StageInfo("Deleting", "Scanning SD", "Finished"));

			setCurrentStage("Scanning SD");

			break;
		}
		case CONFIGURE_DEVICES:
		{
			beginStage("Configuring Shimmers");

			break;
		}
		case PARSE_BINARY_FILES_TO_CSV:
		{
			beginStage("Importing");

			break;
		}
		case DOCK_ACCESS_SLOT:
		{
			beginStage("Accessing SD card");

			break;
		}
		case DOCK_RESTORE_TASKS:
		{
			beginStage("Restoring Dock automated tasks");

			break;
		}
		case PEAK:
		{
			stages.put("GSR Peak Count", new StageInfo("GSR Peak Count", null, "Finished"));
			setCurrentStage("GSR Peak Count");

			break;
		}
		// NONE, ZSCORE and any other unlisted value build no stages here.
		default:
			break;

		}
	}

	/**
	 * Only ZSCORE is handled here; clearing temporary data adds a first stage, giving three stages
	 * and a total of 300 instead of two and 200.
	 */
	public MultiStageProgress(ProgressStage progressStage, boolean clearTemporaryData) {
		this.stage = progressStage;
		finished = false;

		if (progressStage == null) {
			return;
		}

		switch(progressStage) {

		case ZSCORE:
			if (clearTemporaryData) {
				stages.put("Clear Temporary Data", new StageInfo("Clear Temporary Data", null, "Device-level GSR Z-Score"));
				this.stages.put("Device-level GSR Z-Score", new StageInfo("Device-level GSR Z-Score", "Clear Temporary Data", "Group-level GSR Z-Score"));
				this.stages.put("Group-level GSR Z-Score", new StageInfo("Group-level GSR Z-Score", "Device-level GSR Z-Score", "Finished"));

				setCurrentStage("Clear Temporary Data");
			}
			else {
				stages.put("Device-level GSR Z-Score", new StageInfo("Device-level GSR Z-Score", null, "Group-level GSR Z-Score"));
				this.stages.put("Group-level GSR Z-Score", new StageInfo("Group-level GSR Z-Score", "Device-level GSR Z-Score", "Finished"));

				setCurrentStage("Device-level GSR Z-Score");
			}

			break;
		default:
			break;
		}
	}

	private void beginStage(String stageName) {
		stages.put(stageName, new StageInfo(stageName, null, "Finished"));

		setCurrentStage(stageName);
	}

	/**
	 * total is recomputed from the current stage count, so every stage must be in the map before
	 * this call; SCAN_COPY gives 2 stages and a total of 200.
	 */
	private void setCurrentStage(String stageName) {
		currentStage = stageName;
		total = (stages.size() * 100);
	}

	/**
	 * False until setStageItems has loaded items into the current stage, or when there is no
	 * current stage.
	 */
	public final boolean isCurrentStageReady() {
		StageInfo stage = (StageInfo) stages.get(currentStage);
		if (stage != null) {
			return stage.isReady();
		} else {
			return false;
		}
	}

	public final void setStageItems(ProgressCollection pc) {
		ArrayList items = new ArrayList(pc.items.keySet());
		StageInfo stage = (StageInfo) stages.get(currentStage);

		if (stage != null) {
			stage.initItems(items);
		}
	}

	/**
	 * A null item sets the stage value directly; otherwise the value is stored for that item and
	 * the stage value becomes the mean over its items, which needs setStageItems to have run
	 * first.
	 */
	public final void updateStageProgress(String item, double value) {
		StageInfo stage = (StageInfo) stages.get(currentStage);

		if (stage != null) {
			if (item == null) {
				stage.setProgress(value);
			}
			else {
				stage.setItemProgress(item, value);
			}
			
			int kind = UpdateKind.MIDDLE;
			updateOverallProgress();
		}
	}

	/**
	 * Without a collection the current stage is forced to 100 and an empty snapshot, whose
	 * hasPending is true, moves to the next stage. With a collection, pending items move to the
	 * next stage and none pending jumps straight to "Finished".
	 */
	public final void advance(ProgressCollection pc) {
		StageInfo stage = (StageInfo) stages.get(currentStage);
		ProgressSnapshot snapshot;

		if (pc == null) {
			if (stage != null) {
				stage.setProgress(100);
			}
			snapshot = new ProgressSnapshot();
		}
		else {
			snapshot = pc.snapshot();
		}

		if (snapshot != null && stage != null) {
			int kind = UpdateKind.FINAL;

			if (snapshot.hasPending) {
				currentStage = stage.getNextStage();
			} else {
				currentStage = "Finished";
			}

			// finished is judged before the stage sum below is passed to update, so it uses done
			// as it stood before this call.
			if (currentStage == "Finished") {
				if (done == total) {
					finished = true;
				} else {
					finished = false;
				}
			}
		}
		updateOverallProgress();
	}

	/**
	 * With SCAN_COPY, "Scanning SD" at 100 and "Copying" at 50 sum to 150 of a total 200.
	 */
	private void updateOverallProgress() {
		double sum = 0;

		// Sum progress across all stages
		Iterator stageProgress = stages.values().iterator();
		while (stageProgress.hasNext()) {
			StageInfo stage = (StageInfo) stageProgress.next();
			sum = sum + stage.getProgress();
		}

		// Update overall progress
		long currentTime = System.currentTimeMillis();
		update(currentTime, sum);
	}

	public final String getCurrentStage() {
		return currentStage;
	}

	public final boolean isFinished() {
		if (currentStage == "Finished") {
			return true;
		} else {
			return false;
		}
	}

	public final LinkedHashMap getStages() {
		return stages;
	}
}
